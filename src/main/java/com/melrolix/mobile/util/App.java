/*
 * Keeps the running Application in a static field and lazily builds one shared SharePreferenceUtil
 * from it.
 */
package com.melrolix.mobile.util;

import android.app.Application;

public class App extends Application{
	private static App instance;
	public static SharePreferenceUtil preferences=null;
	@Override
	public void onCreate() {
		instance=this;
		super.onCreate();
	}		
	
	public static App getContext() {		
		return instance;
	}

	public static SharePreferenceUtil getPre() {
		// Needs onCreate to have run first, or instance is still null.
		if (preferences==null) {
			preferences=new SharePreferenceUtil(instance);
		}
		return preferences;
	}

}
