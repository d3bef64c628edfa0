/*
 * Shows one web page for an info item and keeps the user inside it while they follow links.
 * onCreate reads the URL and title from the intent, adds the stored desmobile value and a
 * clientType string to the query, and loads the page behind a progress dialog. The WebViewClient
 * then handles every link. Same-host links get the same parameters, and pages marked
 * requiredlogin=true go to LoginActivity when no desmobile is stored. The back button and back key
 * step through WebView history before leaving for the home page. The logout button clears the
 * stored account keys after a confirmation.
 */
package com.melrolix.mobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolix.mobile.net.APNUtil;

public class InfoViewActivity extends BaseActivity{
	private WebView webview;
	private ProgressDialog loading;
	private String itemTitle;
	/**
	 * Compared against "no" in onKeyDown; any other value, including null when the extra is
	 * absent, makes the back key return to the home page.
	 */
	private String isFromHome;
	private String infoURL;
	/**
	 * Host of the starting URL, read before parameters are appended; isInfoHost compares link
	 * hosts against it.
	 */
	private String infoHost;
	/**
	 * Stays empty if the package lookup fails, so the query then carries "clientType=" with no
	 * value.
	 */
	private String clientType = "";
	private ImageView backButton;
	private ImageView logoutButton;
	private TextView itemTitleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoview);
		infoURL = getIntent().getStringExtra("InfoURL");
		itemTitle = getIntent().getStringExtra("ItemTitle");
		isFromHome = getIntent().getStringExtra("isFromHome");
		itemTitleText = (TextView) findViewById(R.id.itemtitle);
		backButton = (ImageView) findViewById(R.id.backbutton);
		logoutButton = (ImageView) findViewById(R.id.logoutbutton);
		webview = (WebView) findViewById(R.id.infoview);
		itemTitleText.setText(itemTitle);
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			String currentVersion = pinfo.versionName;
			// For example, versionName "2.1" and a screensize string "480x800" give
			// "android2.1_480x800".
			clientType = "android" + currentVersion + "_" + getString(R.string.screensize);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		infoHost = Uri.parse(infoURL).getHost();
		// A URL that already has a query joins the parameters with '&', otherwise '?' starts one;
		// "…/p?a=1" becomes "…/p?a=1&desmobile=…&clientType=…".
		if (infoURL.contains("?")) {
			infoURL += "&desmobile=" + preference.getString("desmobile") + "&clientType=" + clientType;
		} else {
			infoURL += "?desmobile=" + preference.getString("desmobile") + "&clientType=" + clientType;
		}
		APNUtil.setProxyForWebView(this, webview);
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setCacheMode(32768);
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setSupportZoom(true);
		
		webview.requestFocus();
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links containing this fragment go to an external ACTION_VIEW intent and are not
				// loaded in this WebView.
				if (url.contains("wap.jf.10086.cn/m")) {
					Intent intent = new Intent();      
					intent.setAction(Intent.ACTION_VIEW);    
					Uri content_url = Uri.parse(url);   
					intent.setData(content_url);   
					startActivity(intent);
				} else{
					// Keeps the link without appended parameters, so LoginActivity receives the
					// bare URL.
					String tempURL = url;
					// Only same-host links carry the stored number; links to other hosts load
					// unchanged.
					boolean sameHost = isInfoHost(url);
					if (sameHost) {
						if (url.contains("?")) {
							url += "&desmobile=" + preference.getString("desmobile") + "&clientType=" + clientType;
						} else {
							url += "?desmobile=" + preference.getString("desmobile") + "&clientType=" + clientType;
						}
					}
					// A login-required page loads directly when desmobile is stored. Otherwise
					// LoginActivity is started with the bare URL and title, and nothing loads
					// here.
					if (sameHost && url.contains("requiredlogin=true")) {
						if (!TextUtils.isEmpty(preference.getString("desmobile"))) {
							webview.loadUrl(url);
							loading.show();
						} else {
							Intent intent = new Intent(InfoViewActivity.this, LoginActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("InfoURL", tempURL);
							bundle.putString("ItemTitle", itemTitle);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						// The dialog shown here is dismissed by onProgressChanged once loading
						// passes 60 percent.
						webview.loadUrl(url);
						loading.show();
					}
				}
				return true;// 链接已在此处理，WebView不再自行加载
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Called repeatedly while a page loads. The dialog closes at the first report
				// above 60, not at 100, so the rest of the page finishes without it.
				if(newProgress > 60){
					loading.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		});		
		webview.loadUrl(infoURL);
		// Created just after the first loadUrl and then made cancelable, so the user can close it
		// with back.
		loading = ProgressDialog.show(this, null,
				"获取数据中,请稍候...", true, false);
		loading.setCancelable(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same history step as the back key, but with no history this always goes home and
				// ignores isFromHome.
				if(webview.canGoBack()){
					webview.goBack();
					loading.show();
				} else {
					Intent intent = new Intent(InfoViewActivity.this, HomePageActivity.class);
					changeView(intent, "com.melrolix.mobile.ui.infoviewactivity.forHOME", "home");
				}
			}
		});
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(InfoViewActivity.this);
				builder.setMessage("确定要注销账户吗?");
		        builder.setTitle("提示"); 
		        builder.setPositiveButton("确认",
		                new android.content.DialogInterface.OnClickListener() { 
		                    @Override 
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                        // With desmobile removed, onResume hides this button and same-host
		                        // links carry an empty desmobile value.
		                        preference.remove("desmobile");
		        				preference.remove("autologin");
		        				preference.remove("phone");
		        				preference.remove("password");
		        				preference.remove("costtext");
		        				preference.remove("flowtext");
		        				preference.remove("freetext");
		        				preference.remove("integraltext");
		        				preference.remove("flowurl");
		        				preference.remove("integralurl");
		        				preference.remove("costurl");
		        				Intent newintent = new Intent(InfoViewActivity.this, HomePageActivity.class);
								changeView(newintent, "com.melrolix.mobile.ui.infoviewactivity.forHOME", "home");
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
		});
	}

	/**
	 * The comparison ignores letter case, so hosts differing only in case match; a URL with no
	 * host always returns false.
	 */
	private boolean isInfoHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(infoHost);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the button follows a login done in LoginActivity
		// or a logout made elsewhere.
		if(TextUtils.isEmpty(preference.getString("desmobile"))){
			logoutButton.setVisibility(View.INVISIBLE);
		}else{
			logoutButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Order: step back in page history first, then go home unless opened from a tab, else use
		// the default back handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(webview.canGoBack()){
				webview.goBack();
				loading.show();
			}else if(!"no".equals(isFromHome)){
				Intent intent = new Intent(InfoViewActivity.this, HomePageActivity.class);
				changeView(intent, "com.melrolix.mobile.ui.infoviewactivity.forHOME", "home");
			}else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
