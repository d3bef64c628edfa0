/*
 * Runs a login the user started, behind a progress dialog that cannot be cancelled, and on success
 * opens the page the user was heading to. doInBackground returns the raw reply from
 * UserServers.login, or an empty string if that call throws. A confirmed login saves the account,
 * balance texts and page URLs and clears WebView session cookies. A reply carrying errRsn shows
 * that reason; anything else shows the loginerror dialog.
 */
package com.melrolix.mobile.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrolix.mobile.parser.LoginParser;
import com.melrolix.mobile.service.UserServers;
import com.melrolix.mobile.ui.InfoViewActivity;
import com.melrolix.mobile.ui.MainActivity;
import com.melrolix.mobile.util.App;
import com.melrolix.mobile.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginAsyncTask extends AsyncTask<String, Integer, String> {
	private String TAG = "JX_LoginAsyncTask";
	/**
	 * Created in onPreExecute and dismissed in every branch of onPostExecute, the catch included.
	 * It is not cancelable, so those dismiss calls are the only way it closes.
	 */
	private ProgressDialog loading;
	private Activity context;
	private SharePreferenceUtil preference;
	private String username;
	private boolean autologin;
	private String password;
	private String infoURL;
	private String itemTitle;
	/**
	 * When non-blank, names a preference whose stored URL replaces infoURL after login.
	 */
	private String key;

	public LoginAsyncTask(Activity context, String username,
			String password, boolean autologin, String infoURL,
			String itemTitle, String key) {
		this.context = context;
		this.username = username;
		this.autologin = autologin;
		this.password = password;
		preference = App.getPre();
		this.infoURL = infoURL;
		this.itemTitle = itemTitle;
		this.key = key;
	}

	@Override
	protected String doInBackground(String... params) {
		String loginurl = "";
		try {
			loginurl = UserServers.login(context, username, password,
					params[0]);
		} catch (Throwable e) {
			Log.e(TAG, "登录请求出错", e);
		}
		return loginurl;
	}

	@Override
	protected void onPreExecute() {
		loading = ProgressDialog.show(context, null, "正在登录，请稍候...", true, false);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		Map<String, String> resultMap = new HashMap<String, String>();
		try {
			resultMap = LoginParser.parseLoginXml(result);
			// A missing "desmobile" throws a NullPointerException here and lands in the catch, so
			// the user sees the failure dialog.
			if (resultMap.get("logined") != null
					&& !resultMap.get("logined").equals("")
					&& Boolean.parseBoolean(resultMap.get("logined"))
					&& !resultMap.get("desmobile").equals("")) {
				preference.putBoolean("autologin", autologin);
				preference.putString("phone", username);
				// The password is kept only for the auto login the user asked for.
				preference.putString("password", autologin ? password : "");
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

				loading.dismiss();
				Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
				// The URL keys are written just above, so a key such as "costurl" yields the url1
				// value from this very reply.
				if (key != null && !key.trim().equals("")) {
					infoURL = preference.getString(key);
				}
				// itemTitle must not be null here; otherwise the exception reaches the catch after
				// the account was already saved. The exchange item opens its URL in whatever app
				// handles ACTION_VIEW, and every other item is shown inside MainActivity's group.
				if (itemTitle.equals("兑换")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(infoURL);
					intent.setData(content_url);
					context.startActivity(intent);
					context.finish();
				} else {

					Intent intent = new Intent("com.melrolix.mobile.ui.infoviewactivity");
					intent.putExtra("InfoURL", infoURL);
					intent.putExtra("ItemTitle", itemTitle);

					// MainGroup's LocalActivityManager returns a Window whose decor view replaces
					// everything in viewGroupLayout. The login activity is then finished, so the
					// embedded page is what remains on screen.
					Window subActivity = MainActivity.MainGroup
							.getLocalActivityManager()
							.startActivity(
									InfoViewActivity.class.getName() + "fromlogin",
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					View view = subActivity.getDecorView();
					MainActivity.MainGroup.viewGroupLayout.removeAllViews();
					MainActivity.MainGroup.viewGroupLayout.addView(view,
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
					context.finish();
				}

			} else if (resultMap.get("errRsn") != null
					&& !resultMap.get("errRsn").trim().equals("")) {
				loading.dismiss();
				Toast.makeText(context, resultMap.get("errRsn"),
						Toast.LENGTH_LONG).show();
			} else {
				loading.dismiss();
				loginerror();

			}
		} catch (Exception e) {
			loading.dismiss();
			loginerror();
			Log.e(TAG, "解析登录返回xml出错");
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
