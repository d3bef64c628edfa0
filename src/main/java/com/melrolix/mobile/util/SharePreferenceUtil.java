/*
 * Wraps one private SharedPreferences file, named by AppConfig.PKG, with string and boolean reads
 * and writes plus remove. Every write is committed at once.
 */
package com.melrolix.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrolix.mobile.parser.AppConfig;

/**
 * The app's settings, kept in its SharedPreferences. An absent string reads as "".
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context) {
		sp = context.getSharedPreferences(AppConfig.PKG, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so the value is stored by the time this returns; the same
		// holds for putBoolean and remove.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		// An absent key reads as false.
		return sp.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
