/*
 * Routes network traffic through the carrier proxy when the phone's mobile data uses a WAP-type
 * APN. setProxy and setProxyForWebView first check that mobile data is connected. They then
 * classify the preferred APN with getCurrentUsedAPNType, and only for a result containing "wap" do
 * they read that APN's proxy row through getProxy. Both readers query the same preferred-APN URI
 * and cache nothing, so every call asks the content provider again.
 */
package com.melrolix.mobile.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.melrolix.mobile.parser.AppConfig;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class APNUtil {
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * 判断当前APN类型为NET或WAP
     */
    public static String getCurrentUsedAPNType(Context context) {
        String content = APNMatchTools.APNNet.UNKNOW;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Any failure in this block, including a null cursor, is caught, so the method returns
            // the UNKNOW default instead of throwing.
            Cursor cursor = resolver.query(PREFERRED_APN_URI,
                    new String[]{"_id", "apn", "type"}, null, null,
                    null);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                content = APNMatchTools.APNNet.UNKNOW;
            } else {
                String apn = cursor.getString(1);
                String type = cursor.getString(2);
                Log.i(AppConfig.TAG, apn);
                Log.i(AppConfig.TAG, type);
                // Only the apn column decides the result; the type column is just logged.
                content = APNMatchTools.matchAPN(apn);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("getCurrentUsedAPNType", e.getMessage());
        }
        return content;
    }

    /**
     * Returns null when the proxy column is empty or null. Nothing is caught here, so an empty
     * cursor or a missing column throws to the caller.
     */
    public static Proxy getProxy(Context ctx) {
        Cursor c = ctx.getContentResolver().query(PREFERRED_APN_URI, null,
                null, null, null);
        c.moveToFirst();
        String proxy = c.getString(c.getColumnIndex("proxy"));
        Proxy pro = null;
        if (!"".equals(proxy) && proxy != null) {
            pro = new Proxy();
            pro.setHost(c.getString(c.getColumnIndex("proxy")));

            pro.setPort(c.getString(c.getColumnIndex("port")));

            pro.setUsername(c.getString(c.getColumnIndex("user")));
            pro.setPassword(c.getString(c.getColumnIndex("password")));

            Log.i("sinva", pro.toString());
        }
        c.close();
        return pro;
    }

    public static void setProxy(Context ct, HttpClient httpclient) {
        ConnectivityManager manager = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 没有移动网络（如仅有wifi的平板）时为null
        if (network != null && network.getState() == NetworkInfo.State.CONNECTED) {// 手机中打开了GPRS或EDGE接入
            String apn = APNUtil.getCurrentUsedAPNType(ct);
            if (apn.toLowerCase().contains("wap")) {
                Proxy p = APNUtil.getProxy(ct);
                if (p != null) {// wap接入点未配置代理时直连
                    // Integer.valueOf throws on a non-numeric port, and that exception leaves
                    // setProxy.
                    HttpHost proxy = new HttpHost(p.getHost(), Integer.valueOf(p.getPort()));
                    // Stored as DEFAULT_PROXY in the client's params, so every later request on
                    // this client goes through the APN proxy.
                    httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                            proxy);
                }
            }
        }
    }

    /**
     * Makes the same checks as setProxy, but only gives the WebView the APN's user name and
     * password for the proxy host; it sets no proxy route itself.
     */
    public static void setProxyForWebView(Context ct, WebView webview) {
        ConnectivityManager manager = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (network != null && network.getState() == NetworkInfo.State.CONNECTED) {// 手机中打开了GPRS或EDGE接入
            String apn = APNUtil.getCurrentUsedAPNType(ct);
            if (apn.toLowerCase().contains("wap")) {
                Proxy p = APNUtil.getProxy(ct);
                if (p != null) {
                    webview.setHttpAuthUsernamePassword(p.getHost(), p.getPort(), p.getUsername(), p.getPassword());
                }
            }
        }
    }
}
