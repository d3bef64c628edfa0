/*
 * Checks at startup whether the service is open and whether a newer app version exists, then
 * blocks, offers an update, or hands over to FileAsyncTask. doInBackground fetches the version
 * plist into app storage and parses it with PlistHandler into a key map. It also stores the
 * forgot-password tip and packs the decision into a CheckVersionResult. onPostExecute picks a
 * dialog from that result, and every path that continues starts FileAsyncTask with
 * R.string.configpath.
 */
package com.melrolix.mobile.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melrolix.mobile.parser.AppConfig;
import com.melrolix.mobile.parser.CheckVersionResult;
import com.melrolix.mobile.parser.Parser;
import com.melrolix.mobile.parser.PlistHandler;
import com.melrolix.mobile.ui.R;
import com.melrolix.mobile.util.App;
import com.melrolix.mobile.util.SharePreferenceUtil;

import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CheckAsyncTask extends
		AsyncTask<String, Integer, CheckVersionResult> {
	private Activity context;
	private SharePreferenceUtil preference;

	/**
	 * Written in doInBackground from the plist and read later in the closed-system dialog click;
	 * it is null when the key is missing.
	 */
	private String downURL;

	public CheckAsyncTask(Activity context) {
		this.context = context;
		preference = App.getPre();
	}

	@Override
	protected CheckVersionResult doInBackground(String... params) {
		// The copy result is not checked. Parsing below reads whatever version.plist holds in
		// app-private storage, and if it cannot be opened or parsed the catches return a no-update
		// result.
		Parser.copyStream(context, context.getString(R.string.checkversion),
				"version.plist");
		try {
			// 1.create the SAXParserFactory
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 2.create the SAXParser
			SAXParser parser = factory.newSAXParser();
			// 3.Return the Parser's XMLReader
			XMLReader reader = parser.getXMLReader();
			// Parsers that do not recognize these features throw SAXException; the empty catch
			// lets parsing go on with their defaults.
			try {
				reader.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				reader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (SAXException e) {
				// parser cannot switch off external entities
			}
			PlistHandler handler = new PlistHandler();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(context
					.openFileInput("version.plist")));
			Map<String, String> versionMap = handler.getMapResult();

			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String currentVersion = pinfo.versionName;
			String newVersion = versionMap.get(AppConfig.VERSION);
			String apkurl = versionMap.get(AppConfig.APKURL);
			// A missing key or any text other than true parses as false, which selects the
			// closed-system branch.
			boolean sysAvalible = Boolean.parseBoolean(versionMap
					.get(AppConfig.SysAvalible));
			String sysCloseTip = versionMap.get(AppConfig.SysCloseTip);

			downURL = versionMap.get(AppConfig.downUrl);
			String forgetPwdTip = versionMap.get(AppConfig.ForgetPwdTip);

			preference.putString("forgetPwdTip", forgetPwdTip);
			if (sysAvalible == false) {
				// The tip's {0} placeholder gets the download URL. For example, "see {0}" with
				// downURL null becomes "see ". If the tip itself is missing, replace throws and
				// the generic catch returns the no-update result instead.
				return new CheckVersionResult(false, "", "", "", true,
						sysCloseTip.replace("{0}", downURL == null ? "" : downURL));
			} else {
				// Only a strictly newer plist version yields the update result; equal or older
				// versions fall through to the final no-update return.
				if (newVersion != null
						&& currentVersion != null
						&& isNewer(newVersion, currentVersion)) {
					return new CheckVersionResult(true, currentVersion,
							newVersion, apkurl, false, "");
				}
			}
		} catch (SAXException e) {
			Log.e(AppConfig.TAG,
					"Can't parse the document.Document format is incorrect or the request has been redirect.");
			// onPostExecute never reads currentVersion, so error results continue startup exactly
			// like "no update".
			return new CheckVersionResult(false, null, "", "", false, "");

		} catch (Exception e) {
			Log.w(AppConfig.TAG, "The version code check error!");
			return new CheckVersionResult(false, null, "", "", false, "");
		}
		return new CheckVersionResult(false, "", "", "", false, "");
	}

	@Override
	protected void onPostExecute(final CheckVersionResult result) {
		// The closed-system dialog has only one button, which opens the download page. If download
		// throws, a toast shows and no FileAsyncTask starts on this path.
		if (result.isSysClosed()) {
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle("系统关闭提示")
					.setMessage(result.getSysCloseTip())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									try {
										download(downURL);
									} catch (Exception e) {
										Toast.makeText(
												context,
												"服务端更新配置文件出错!",
												Toast.LENGTH_SHORT).show();
									}
								}
							}).create();
			dialog.show();
		} else if (result.isHasNew()) {
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle("系统更新提示")
					.setMessage(
							"当前版本" + result.getCurrentVersion() + ",最新版本"
									+ result.getNewVersion() + ",是否立即更新到最新版本？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									try {
										download(result.getApkUrl());
									} catch (Exception e) {
										Toast.makeText(
												context,
												"服务端更新配置文件出错!",
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton("暂不更新",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									new FileAsyncTask(context)
											.execute(context
													.getString(R.string.configpath));
								}
							}).create();
			dialog.show();
		} else {
			new FileAsyncTask(context).execute(context
					.getString(R.string.configpath));
		}
		super.onPostExecute(result);
	}

	/**
	 * 按点分的各段数字比较版本号，如1.10比1.9新
	 */
	private static boolean isNewer(String newVersion, String currentVersion) {
		// Missing segments count as 0, so "2.0" against "2" compares equal and returns false. A
		// non-numeric segment makes parseInt throw, and the generic catch in doInBackground turns
		// that into a no-update result.
		String[] news = newVersion.trim().split("\\.");
		String[] currents = currentVersion.trim().split("\\.");
		for (int i = 0; i < Math.max(news.length, currents.length); i++) {
			int n = i < news.length ? Integer.parseInt(news[i]) : 0;
			int c = i < currents.length ? Integer.parseInt(currents[i]) : 0;
			if (n != c) {
				return n > c;
			}
		}
		return false;
	}

	private void download(String url) throws Exception {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Empty URLs, or ones without "http", throw; each dialog click handler turns that into a
		// toast.
		if (TextUtils.isEmpty(url) || !url.contains("http")) {
			throw new Exception("服务端更新配置文件出错!");
		}
		// fromHtml decodes entities such as &amp; in the plist text before the URL is parsed.
		url = Html.fromHtml(url).toString();
		Uri content_uri_browsers = Uri.parse(url);
		intent.setData(content_uri_browsers);
		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		if (intent.resolveActivityInfo(context.getPackageManager(), 0) == null) {
			intent.setComponent(null);// 没有自带浏览器时由系统选择
		}
		context.startActivity(intent);
		context.finish();
	}
}
