/*
 * Shows the welcome layout and starts a CheckAsyncTask when netIsAvailable returns true; otherwise
 * calls netDisConnected.
 */
package com.melrolix.mobile.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.melrolix.mobile.asynctask.CheckAsyncTask;

public class WelcomeActivity extends BaseActivity{
	public TextView initTextInfo;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		initTextInfo=(TextView)findViewById(R.id.inittext);
		// Eleven checks (i from 0 to 10), run back to back with no wait between them.
		for (int i = 0; i <= 10; i++) {
			if (netIsAvailable()) {
				new CheckAsyncTask(this).execute();
				return;
			}
		}
		netDisConnected();
	}
}
