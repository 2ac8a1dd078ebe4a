/*
 * Wraps android.util.Log behind a global on/off switch and a level filter. Nothing is written
 * until enable(true) is called.
 */
package com.meituan.android.common.statistics.utils;

import android.util.Log;

public class LogUtil {
	
	private static boolean LOG_SWITCH = false;
	/**
	 * This field is never reassigned here, so with 'v' every level passes its branch test in log.
	 */
	private static char LOG_TYPE = 'v';// 输出日志类型，w代表只输出告警信息等，v代表输出所有信息

	public static void enable(boolean on) {
		LOG_SWITCH = on;
	}

	public static boolean isLogEnabled() {
		return LOG_SWITCH;
	}

	public static void w(String tag, Object msg, Throwable e) { // 警告信息
		// msg.toString() requires a non-null msg; only i() checks for nulls, and it drops them
		// silently.
		log(tag, msg.toString(), 'w', e);
	}

	public static void e(String tag, Object msg, Throwable e) { // 错误信息
		log(tag, msg.toString(), 'e', e);
	}

	public static void d(String tag, Object msg) {
		log(tag, msg.toString(), 'd', null);
	}

	public static void i(String tag, Object msg) {// 信息
		if (tag != null && msg != null) {
			log(tag, msg.toString(), 'i', null);
		}

	}

	public static void v(String tag, Object msg) {
		log(tag, msg.toString(), 'v', null);
	}

	public static void printDebugInfo(String tag, String... values) {
		d(tag, values);
	}

	private static void log(String tag, String msg, char level, Throwable e) {
		if (LOG_SWITCH) {
			// If LOG_TYPE rejects a level, that call falls to the final else and is written at
			// verbose; for example, with LOG_TYPE 'w' an 'e' call reaches Log.v.
			if ('e' == level && ('e' == LOG_TYPE || 'v' == LOG_TYPE)) { // 输出错误信息
				Log.e(tag, msg, e);
			} else if ('w' == level && ('w' == LOG_TYPE || 'v' == LOG_TYPE)) {
				Log.w(tag, msg, e);
			} else if ('d' == level && ('d' == LOG_TYPE || 'v' == LOG_TYPE)) {
				Log.d(tag, msg);
			} else if ('i' == level && ('d' == LOG_TYPE || 'v' == LOG_TYPE)) {
				Log.i(tag, msg);
			} else {
				Log.v(tag, msg);
			}
		}
	}
}
