/*
 * Logs in again with the saved credentials while the welcome screen shows a status line, then
 * always moves on to MainActivity. doInBackground sends the login path from execute() to
 * UserServers.login and hands its raw reply to onPostExecute, or an empty string when that call
 * throws. onPostExecute parses the reply with LoginParser. Only a confirmed login refreshes the
 * stored account fields; any other outcome removes "desmobile". The Activity passed in must be a
 * WelcomeActivity, because onPreExecute casts it.
 */
package com.melrolix.mobile.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.melrolix.mobile.parser.LoginParser;
import com.melrolix.mobile.service.UserServers;
import com.melrolix.mobile.ui.MainActivity;
import com.melrolix.mobile.ui.WelcomeActivity;
import com.melrolix.mobile.util.App;
import com.melrolix.mobile.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginAsyncTask extends AsyncTask<String, Integer, String> {
	private String TAG = "JX_AutoLoginAsyncTask";
	private Activity context;
	private SharePreferenceUtil preference;
	private String username;
	private String password;

	public AutoLoginAsyncTask(Activity context, String username,
			String password) {
		this.context = context;
		this.username = username;
		this.password = password;
		preference = App.getPre();
	}

	/**
	 * params[0] is the login path. Throwable is caught so that any failure still reaches
	 * onPostExecute as an empty string, and that reply ends in a failure branch: it either fails
	 * the checks or makes the parser throw into the catch.
	 */
	@Override
	protected String doInBackground(String... params) {
		String loginurl = "";
		try {
			loginurl = UserServers.login(context, username, password,
					params[0]);
		} catch (Throwable e) {
			Log.e(TAG, "自动登录请求出错", e);
		}
		return loginurl;
	}

	@Override
	protected void onPreExecute() {
		((WelcomeActivity) context).initTextInfo.setText(" 自 动 登 录 ....");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		Map<String, String> resultMap = new HashMap<String, String>();
		try {
			resultMap = LoginParser.parseLoginXml(result);
			// Success needs "logined" to parse as true (Boolean.parseBoolean accepts true in any
			// letter case) and "desmobile" to be non-empty. A reply without "desmobile" throws a
			// NullPointerException here and lands in the catch, so it also counts as a failure.
			if (resultMap.get("logined") != null
					&& !resultMap.get("logined").equals("")
					&& Boolean.parseBoolean(resultMap.get("logined"))
					&& !resultMap.get("desmobile").equals("")) {
				preference.putString("phone", username);
				preference.putString("password", password);
				preference.putString("desmobile", resultMap.get("desmobile"));

				preference.putString("costtext", resultMap.get("fee"));
				preference.putString("flowtext", resultMap.get("gprs"));
				preference.putString("freetext", resultMap.get("balance"));
				preference.putString("integraltext", resultMap
						.get("store"));
				preference.putString("costurl", resultMap.get("url1"));
				preference.putString("flowurl", resultMap.get("url2"));
				preference.putString("integralurl", resultMap
						.get("url3"));
				CookieSyncManager manager = CookieSyncManager
						.createInstance(context);
				manager.sync();
				CookieManager cookieManager = CookieManager.getInstance();
				if (cookieManager != null) {
					cookieManager.removeSessionCookie();
				}

				Toast.makeText(context, "自动登录成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "自动登录失败!", Toast.LENGTH_LONG).show();
				preference.remove("desmobile");
			}
		} catch (Exception e) {
			Toast.makeText(context, "自动登录失败!", Toast.LENGTH_LONG).show();
			preference.remove("desmobile");
		} finally {
			// Runs after success, failure and parse exceptions alike, so the welcome screen is
			// always replaced by MainActivity once this task ends.
			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);
			context.finish();
		}
		super.onPostExecute(result);
	}

	protected void loginerror() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("登录失败 请尝试重新登录");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

}
