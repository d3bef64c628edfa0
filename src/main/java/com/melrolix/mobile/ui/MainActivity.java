/*
 * Runs the bottom tab bar and embeds the chosen child activity's window in one layout through the
 * LocalActivityManager. The home tab embeds HomePageActivity. Query, handle, recharge and other
 * look up a title and URL through Parser and embed an InfoViewActivity for that tab. Share opens
 * the SMS composer instead of changing the view. Back asks for confirmation, clears desmobile and
 * kills the process.
 */
package com.melrolix.mobile.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrolix.mobile.parser.Parser;
import com.melrolix.mobile.util.App;
import com.melrolix.mobile.util.SharePreferenceUtil;

public class MainActivity extends ActivityGroup implements View.OnClickListener {
	private SharePreferenceUtil preference;
	/**
	 * Set in onCreate so the current instance can be reached statically.
	 */
	public static MainActivity MainGroup = null;
	public LinearLayout viewGroupLayout;
	public LinearLayout homeButton;
	public LinearLayout queryButton;
	public LinearLayout handleButton;
	public LinearLayout rechargeButton;
	public LinearLayout otherButton;
	public LinearLayout shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		preference = App.getPre();
		MainGroup = this;
		initViewElement();
		// Home is shown first and its tab highlighted, matching the home case in onClick.
		changeView("home");
		homeButton.setBackgroundResource(R.drawable.bottombutton_select);
	}

	private void initViewElement() {
		viewGroupLayout = (LinearLayout) findViewById(R.id.main_viewgroup);
		homeButton = (LinearLayout) findViewById(R.id.homebutton);
		homeButton.setOnClickListener(this);
		queryButton = (LinearLayout) findViewById(R.id.querybutton);
		queryButton.setOnClickListener(this);
		handleButton = (LinearLayout) findViewById(R.id.handlebutton);
		handleButton.setOnClickListener(this);
		rechargeButton = (LinearLayout) findViewById(R.id.rechargebutton);
		rechargeButton.setOnClickListener(this);
		otherButton = (LinearLayout) findViewById(R.id.otherbutton);
		otherButton.setOnClickListener(this);
		shareButton = (LinearLayout) findViewById(R.id.sharebutton);
		shareButton.setOnClickListener(this);
	}
	
	private void changeView(String category) {
		View view = null;
		if ("home".equals(category)) {
			// Removes the previous child window so only one embedded view is shown at a time.
			viewGroupLayout.removeAllViews();
			Intent intent = new Intent(MainActivity.this, HomePageActivity.class);
			// REORDER_TO_FRONT reuses the activity started under this id, so the home page keeps
			// its state between tab switches.
			view = getLocalActivityManager().startActivity(
					HomePageActivity.class.getName() + "forHOME",
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).getDecorView();
			viewGroupLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}else if("query".equals(category) || "handle".equals(category) || "recharge".equals(category) || "other".equals(category)){
			viewGroupLayout.removeAllViews();
			// arr[0] is used as the title and arr[1] as the URL. A null array or blank URL shows a
			// toast and leaves the area empty, since views were already removed.
			String [] arr = Parser.parseXMLOnlyURL(MainActivity.this,category);
			if(arr == null ||  arr[1] == null || arr[1].trim().equals("")){
				Toast.makeText(MainActivity.this, "解析网址可能出现错误，重新打开营业厅试一下。", Toast.LENGTH_LONG).show();
			}else{
				Intent intent = new Intent(MainActivity.this,InfoViewActivity.class);
				intent.putExtra("InfoURL", arr[1]);
				intent.putExtra("ItemTitle", arr[0]);
				intent.putExtra("isFromHome", "no");
				// 同一栏目只保留一个页面：CLEAR_TOP销毁旧页面后重新打开
				view = getLocalActivityManager().startActivity(InfoViewActivity.class.getName()+"for"+category, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				viewGroupLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
		}else if("share".equals(category)){
			try {
				Uri smsToUri = Uri.parse("smsto:123456");
				Intent intent = new Intent( Intent.ACTION_VIEW, smsToUri );
				intent.putExtra("sms_body", getString(R.string.SMSContent));
				// The recipient still reaches the composer through the address extra.
				intent.setType("vnd.android-dir/mms-sms");// setType清除了smsto数据，收件人由address给出
				intent.putExtra("address", smsToUri.getSchemeSpecificPart());
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(MainActivity.this, getString(R.string.sms_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Share leaves the tab highlights unchanged, so the current tab stays marked while another
		// app opens.
		if(v.getId() != R.id.sharebutton){
			homeButton.setBackgroundDrawable(null);
			queryButton.setBackgroundDrawable(null);
			handleButton.setBackgroundDrawable(null);
			rechargeButton.setBackgroundDrawable(null);
			otherButton.setBackgroundDrawable(null);
			shareButton.setBackgroundDrawable(null);
		}
		switch (v.getId()) {
		case R.id.homebutton:
			homeButton.setBackgroundResource(R.drawable.bottombutton_select);
			changeView("home");
			break;
		case R.id.querybutton:
			queryButton.setBackgroundResource(R.drawable.bottombutton_select);
			changeView("query");
			break;
		case R.id.handlebutton:
			handleButton.setBackgroundResource(R.drawable.bottombutton_select);
			changeView("handle");
			break;
		case R.id.rechargebutton:
			rechargeButton.setBackgroundResource(R.drawable.bottombutton_select);
			changeView("recharge");
			break;
		case R.id.otherbutton:
			otherButton.setBackgroundResource(R.drawable.bottombutton_select);
			changeView("other");
			break;
		case R.id.sharebutton:
			changeView("share");
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeats, opens the exit dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
        builder.setTitle("提示"); 
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() { 
                    @Override 
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only desmobile is removed on exit; other stored keys such as phone and
                        // password remain for the next start.
                        preference.remove("desmobile");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } 
                }); 
        builder.setNegativeButton("取消", 
                new android.content.DialogInterface.OnClickListener() { 
                    @Override 
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    } 
                }); 		        
		builder.create().show();
		}
		// Returns false for every key, so the event is never reported as handled here.
		return false;
	}
}
