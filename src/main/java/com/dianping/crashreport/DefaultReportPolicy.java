/*
 * Decides for each crash type whether a report may go out: isEnabled reads LogReportSwitcher
 * switches, and allowReport applies a one-day quota kept in a separate SharedPreferences file per
 * type. useBackupHost always returns false.
 */
package com.dianping.crashreport;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.logreportswitcher.LogReportSwitcher;

import java.util.concurrent.TimeUnit;

public class DefaultReportPolicy implements ReportPolicy {

	private static int crash_max_count = 5;

	private static int jni_crash_max_count = 5;

	private static int anr_max_count = 5;

	private static long report_interval = TimeUnit.DAYS.toMillis(1);

	/**
	 * A window starts at baseReportTime. Within one day the count is checked and then incremented:
	 * with the limit of 5, reports one to five pass and the sixth is refused unless debug is on. A
	 * current time at or before the base, or one day or more after it, starts a new window with
	 * count 1.
	 */
	@Override
	public boolean allowReport(int type, boolean isDebug, Application application) {
		//read crash report config
		String name = "";
		int maxCrashCount = 0;
		if (type == 1) {
			name = "crash_preferences";
			maxCrashCount = crash_max_count;
		} else if (type == 2) {
			name = "jni_crash_preferences";
			maxCrashCount = jni_crash_max_count;
		} else if (type == 3) {
			name = "anr_crash_preferences";
			maxCrashCount = anr_max_count;
		}
		SharedPreferences preferences = application.getSharedPreferences(name, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		long reportTime = preferences.getLong("baseReportTime", 0);
		int reportCount = preferences.getInt("reportCount", 0);
		SharedPreferences.Editor editor = preferences.edit();
		if (now - reportTime > 0 && now - reportTime < report_interval) {
			if (isDebug || reportCount < maxCrashCount) {
				editor.putInt("reportCount", ++reportCount);
				editor.apply();
				return true;
			} else {
				return false;
			}
		} else {
			editor.putLong("baseReportTime", now);
			editor.putInt("reportCount", 1);
			editor.apply();
			return true;
		}
	}

	@Override
	public boolean isEnabled(int crashType) {
		if (crashType == 1) {
			return LogReportSwitcher.getInstance().isEnabled("crash");
		} else if (crashType == 2) {
			return LogReportSwitcher.getInstance().isEnabled("jni");
		} else if (crashType == 3) {
			return LogReportSwitcher.getInstance().isEnabled("anr");
		} else {
			return false;
		}
	}

	@Override
	public boolean useBackupHost(int crashType) {
		return false;
	}
}
