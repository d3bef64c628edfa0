/*
 * Collects an 11-digit phone number and a 6-digit password, checks them, and starts LoginAsyncTask
 * with them. The task also gets the auto-login choice and the InfoURL, ItemTitle and key extras
 * passed through from the caller. Tapping the auto-login label toggles the checkbox. The
 * forgot-password text shows a tip read from preferences.
 */
package com.melrolix.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolix.mobile.asynctask.LoginAsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {
	private CheckBox autologin;
	private EditText username;
	private EditText password;
	private Button submit;
	private TextView forgetPasswordText;
	private TextView autologinText;
	private String infoURL;
	private String itemTitle;
	private String key;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_dialog);
		username = (EditText) findViewById(R.id.phonenumber);
		password = (EditText) findViewById(R.id.password);
		submit = (Button) findViewById(R.id.loginbutton);
		autologin = (CheckBox) findViewById(R.id.autologincheckbox);
		autologinText = (TextView) findViewById(R.id.autologintext);
		// The watchers get 11 and 6, the same lengths the submit check requires exactly.
		username.addTextChangedListener(new EditTextMaxLengthWatcher(11, username));
		password.addTextChangedListener(new EditTextMaxLengthWatcher(6, password));
		// getExtras() requires the caller to pass extras. InfoViewActivity supplies only InfoURL
		// and ItemTitle, so key is null in that path.
		infoURL = getIntent().getExtras().getString("InfoURL");
		itemTitle = getIntent().getExtras().getString("ItemTitle");
		key = getIntent().getExtras().getString("key");
		forgetPasswordText = (TextView) findViewById(R.id.forgetpassword);
		forgetPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(LoginActivity.this)
						.setTitle("忘记密码提示")
						.setMessage(preference.getString("forgetPwdTip"))
						.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                            @Override 
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            } 
                        }).create();
				dialog.show();
			}
		});
		autologinText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autologin.setChecked(!autologin.isChecked());
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String usernameText = username.getText().toString();
				String passwordText = password.getText().toString();
				// The pattern matches any single non-digit, so find() is true if the input holds
				// at least one. For example, "13800a38000" fails.
				String regEx = "[^0-9]";
				Pattern p = Pattern.compile(regEx);
				// Checks run in order: username length, username digits, password length, password
				// digits. The first failure shows its toast and stops the rest.
				if (usernameText == null || "".equals(usernameText) || usernameText.length() != 11) {
					Toast.makeText(LoginActivity.this, getString(R.string.usernamelengtherror), Toast.LENGTH_SHORT).show();
				} else {
					Matcher m = p.matcher(usernameText);
					if (m.find()) {
						Toast.makeText(LoginActivity.this, getString(R.string.usernamecontenterror), Toast.LENGTH_SHORT).show();  
					} else {
						if (passwordText == null || "".equals(passwordText) || passwordText.length() != 6) {
							Toast.makeText(LoginActivity.this, getString(R.string.passwordlengtherror), Toast.LENGTH_SHORT).show();
						} else {
							Matcher passwordMatcher = p.matcher(passwordText);
							if (passwordMatcher.find()) {
								Toast.makeText(LoginActivity.this, getString(R.string.passwordcontenterror), Toast.LENGTH_SHORT).show();
							} else {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								// The loginPath string resource is passed as the task's execute
								// argument.
								new LoginAsyncTask(LoginActivity.this, usernameText, passwordText, autologin.isChecked(), infoURL, itemTitle, key).execute(getString(R.string.loginPath));
							}
						}
					}
				}
			}
		});
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press only, ignoring auto-repeats; false is returned for
		// every key, back included.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			this.finish();
		}
		return false;
	}
}
