/*
 * Crash-type gate used by CrashReporter and CrashUploader for enabling, rate limiting and host
 * choice.
 */
package com.dianping.crashreport;

import android.app.Application;

public interface ReportPolicy {

	boolean allowReport(int crashType, boolean isDebug, Application application);

	boolean isEnabled(int crashType);

	//是否使用备用的域名
	boolean useBackupHost(int crashType);

}
