/*
 * Sends a phone number and password to a given URL as a UTF-8 URL-encoded form in a POST and
 * returns the response body as text. It uses a fresh HTTP client with 15-second timeouts and with
 * the device's APN proxy applied before the request. Any network or I/O failure propagates to the
 * caller as an exception.
 */
package com.melrolix.mobile.service;

import android.content.Context;

import com.melrolix.mobile.net.APNUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UserServers {
    /**
     * 提交手机号码和服务密码，返回登录结果xml
     */
    public static String login(Context context, String phone, String password, String url) throws Exception {
        HttpParams params = new BasicHttpParams();
        // The connect and read timeouts are both 15000 ms, so a server that stops answering makes
        // execute throw instead of blocking indefinitely.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        HttpClient httpClient = new DefaultHttpClient(params);
        // This has to run before execute for the request to use whatever route it sets on the
        // client.
        APNUtil.setProxy(context, httpClient);

        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("phone", phone));
        form.add(new BasicNameValuePair("password", password));
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        HttpResponse response = httpClient.execute(post);
        // The body is decoded with the charset the response declares, or with UTF-8 when it
        // declares none.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
