/*
 * Lazily created shared instance whose class loading pulls in the mockjniexception native library
 * before the native getStringFromJNI can run.
 */
package com.dianping.crashreport.mock;

public class JNIExceptionUtil {
	public static JNIExceptionUtil instance;
	
	public static  JNIExceptionUtil getInstance() {
		if (instance == null)
			instance = new JNIExceptionUtil();
		return instance;
	}
	
	static {
		System.loadLibrary("mockjniexception");
	}
	
	public native int getStringFromJNI();
}
