/*
 * Shared string constants. TAG is the log tag used by APNUtil and Parser, and KEY, STRING, ARRAY
 * and DICT are the element names of the plist format.
 */
package com.melrolix.mobile.parser;

public class AppConfig {
	
	public static final String TAG = "sinova";
	
	public static final String APKNAME = "androidclient.apk";//定义下载apk名字。
	public static final String EXCEPTION = "exception";// 异常
	/**
	 * Parser builds its file path from this same package string, but it writes the string out
	 * itself instead of reading PKG.
	 */
	public static final String PKG = "com.melrolix.mobile.ui";
    public static final String downUrl = "downUrl" ;
    public static final String ForgetPwdTip = "ForgetPwdTip" ;
    public static final String SysCloseTip = "SysCloseTip" ;
    
    public static final String SysAvalible = "SysAvalible" ;
    public static final String APKURL = "ApkURL" ;
    public static final String VERSION = "VersionCode" ;
    public static final String PLIST_VERSION = "PlistVersion" ;
    
    public static final String KEY = "key" ;
    public static final String STRING = "string" ;
    public static final String ARRAY = "array" ;
    public static final String DICT = "dict" ;
}
