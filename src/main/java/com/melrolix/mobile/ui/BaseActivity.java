/*
 * A base for the app's screens: it picks up the shared preference helper on create, checks for an
 * active network connection, and shows a dialog that closes the screen when the device is offline.
 * changeView puts a child activity's window into MainActivity's content area and resets the bottom
 * tab highlights.
 */
package com.melrolix.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melrolix.mobile.util.App;
import com.melrolix.mobile.util.SharePreferenceUtil;

public class BaseActivity extends Activity {
	/**
	 * Set only in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	protected SharePreferenceUtil preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference = App.getPre();
	}

	public boolean netIsAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable, as does a network that is
		// present but not connected.
		return network != null && network.isConnected();
	}

	public void netDisConnected() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前网络不可用，请检查网络设置后再打开营业厅。");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closing the activity after the dialog means the user cannot go on using
						// this screen while offline.
						finish();
					}
				});
		// Because the dialog cannot be cancelled, the back key does not close it; only the button
		// does.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Shows the activity of intent inside MainActivity's content area under id, and marks the
	 * tab named by category.
	 */
	public void changeView(Intent intent, String id, String category) {
		MainActivity group = MainActivity.MainGroup;
		View view = group.getLocalActivityManager().startActivity(id, intent).getDecorView();
		// The old views are removed first so the area holds just the new screen as its only child.
		group.viewGroupLayout.removeAllViews();
		group.viewGroupLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		LinearLayout[] tabs = {group.homeButton, group.queryButton, group.handleButton,
				group.rechargeButton, group.otherButton, group.shareButton};
		// All six tabs lose their background first; only the category "home" is then marked
		// selected, so any other category leaves every tab unmarked.
		for (LinearLayout tab : tabs) {
			tab.setBackgroundDrawable(null);
		}
		if ("home".equals(category)) {
			group.homeButton.setBackgroundResource(R.drawable.bottombutton_select);
		}
	}
}
