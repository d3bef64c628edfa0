/*
 * Downloads the main configuration into android_jx.xml and the banner list into banner.xml. It
 * then either starts an automatic login or opens MainActivity. CheckAsyncTask starts it with
 * R.string.configpath as its single URL.
 */
package com.melrolix.mobile.asynctask;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melrolix.mobile.parser.AppConfig;
import com.melrolix.mobile.parser.Parser;
import com.melrolix.mobile.ui.MainActivity;
import com.melrolix.mobile.ui.R;
import com.melrolix.mobile.util.App;
import com.melrolix.mobile.util.SharePreferenceUtil;

public class FileAsyncTask extends AsyncTask<String, Integer, Boolean> {
	private Activity context;
	private SharePreferenceUtil preference;

	public FileAsyncTask(Activity context) {
		this.context = context;
		preference = App.getPre();
	}

	@Override
	protected Boolean doInBackground(String... urls) {

		// Both copies always run, even when the first one fails.
		boolean fileResult = Parser.copyStream(context, urls[0],
				"android_jx.xml");
		boolean bannerResult = Parser.copyStream(context,
				context.getString(R.string.bannerpath), "banner.xml");
		if (fileResult && bannerResult) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The copy result is ignored, and the next step depends only on the stored autologin flag;
		// AutoLoginAsyncTask opens MainActivity itself when it finishes.
		if (preference.getBoolean("autologin")) {
			new AutoLoginAsyncTask(context, preference.getString("phone"),
					preference.getString("password"))
					.execute(context.getString(R.string.loginPath));
		} else {
			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);
			context.finish();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Log.i(AppConfig.TAG, values[0] + "");
		super.onProgressUpdate(values);
	}
}
