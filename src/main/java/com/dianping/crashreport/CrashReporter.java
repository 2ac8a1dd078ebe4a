/*
 * Records crashes in app-private files and sends them through CrashUploader. init must run first
 * to store the application, config and policy and to fix the file locations. report checks the
 * policy, builds a JSON payload and a text body with ReportFormatter, and writes the text to
 * NetworkLog. It then saves the JSON to the main file and the text to the .bak file, and uploads
 * the main file, deleting it once the upload succeeds. deleteReport removes only the main files,
 * and the activity reads the .bak copies.
 */
package com.dianping.crashreport;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.dianping.codelog.CodeLogger;
import com.dianping.codelog.Utils.LogUtil;
import com.dianping.crashreport.init.CrashReportConfig;
import com.dianping.networklog.NetworkLog;
import com.dianping.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

public class CrashReporter {

	public static File crashFile;

	public static File jniCrashFile;

	public static File crashBackupFile;

	public static File jniCrashBackupFile;

	private static Application application;

	private static ReportPolicy policy;

	private static CrashReportConfig config;

	public static long lastOomTime;

	public static final String TAG = CrashReporter.class.getSimpleName();

	/**
	 * A null argument makes init do nothing. File paths are set only on the first call, so later
	 * calls replace only the stored application, config and policy.
	 */
	public static void init(Application application, CrashReportConfig config, ReportPolicy policy) {
		if (application == null || config == null || policy == null) {
			return;
		}
		CrashReporter.application = application;
		CrashReporter.config = config;
		CrashReporter.policy = policy;

		if (crashFile == null) {
			crashFile = new File(CrashReporter.application.getFilesDir(), "crash_report");
			crashBackupFile = new File(CrashReporter.application.getFilesDir(), "crash_report.bak");

			//read out of memory meta
			File oomFile = new File(crashFile.getParent(), "out_of_memory");
			// A marker file beside the report signals a recent out-of-memory exit; its
			// modification time is taken and the file removed, so the check fires only once.
			if (oomFile.exists()) {
				lastOomTime = oomFile.lastModified();
				oomFile.delete();
			}

			//guess out of memory error
			if (lastOomTime + 10 * 1000 > System.currentTimeMillis() && CrashReporter.config.isDebug()) {
				Toast.makeText(CrashReporter.application, "内存不足", Toast.LENGTH_LONG).show();
			}
			// The toast above appears only in debug and only for a marker modified less than 10 *
			// 1000 ms ago; the time is cleared either way.
			lastOomTime = 0;
		}

		if (jniCrashFile == null) {
			jniCrashFile = new File(CrashReporter.application.getFilesDir(), "jni_crash_report");
			jniCrashBackupFile = new File(CrashReporter.application.getFilesDir(), "jni_crash_report.bak");
		}
	}

	/**
	 * Types 1 and 2 check the main files; any type other than 1, 2 or 3 gives false.
	 */
	public static boolean hasReport(int type) {
		boolean hasReport = false;
		if (type == 1) {
			hasReport = crashFile != null && crashFile.exists();
		} else if (type == 2) {
			hasReport = jniCrashFile != null && jniCrashFile.exists();
		} else if (type == 3) {
			//anr content is not stored in a file
			hasReport = true;
		}
		return hasReport;
	}

	/**
	 * Types 1 and 2 read the main files and 3 and 4 the .bak copies; other types, a missing file
	 * or a read error return null. Each line is rejoined with a trailing newline.
	 */
	public static String readReport(int type) {
		String result = null;
		File reportFile = null;

		if (type == 1) {
			reportFile = crashFile;
		} else if (type == 2) {
			reportFile = jniCrashFile;
		} else if (type == 3) {
			reportFile = crashBackupFile;
		} else if (type == 4) {
			reportFile = jniCrashBackupFile;
		}

		if (reportFile != null && reportFile.exists()) {
			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new FileReader(reportFile));
				StringBuilder sb = new StringBuilder();
				String line;

				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}

				result = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		return result;
	}

	/**
	 * Only the main files of types 1 and 2 can be deleted; the .bak copies stay.
	 */
	public static boolean deleteReport(int type) {
		boolean success = false;
		if (type == 1) {
			success = crashFile != null && crashFile.delete();
		} else if (type == 2) {
			success = jniCrashFile != null && jniCrashFile.delete();
		}

		return success;
	}

	/**
	 * Keeps the text before the first newline wherever it falls, else at most 100 characters:
	 * "abc\ndef" gives "abc", and a 150-character line without a newline gives its first 100.
	 */
	public static String truncate(String originReason) {
		int pos = 100;
		if (originReason.indexOf('\n') != -1) {
			pos = originReason.indexOf('\n');
		} else if (pos >= originReason.length()) {
			pos = originReason.length();
		}
		return originReason.substring(0, pos);
	}

	/**
	 * @param type 1 crash 2 native_crash 3 anr
	 */
	public static void report(final int type, String content, String storeStack) {
		//check whether can report
		if (!policy.isEnabled(type) || !policy.allowReport(type, config.isDebug(), application)) {
			// isEnabled is checked first, so a disabled type never advances allowReport's counter;
			// a refused report writes nothing.
			CodeLogger.log(CrashReporter.class, "report = false, crashType = " + type);
			return;
		}
		String uuid = UUID.randomUUID().toString();
		CodeLogger.log(CrashReporter.class, "report = true, uuid = " + uuid);
		String reason = truncate(content);
		JSONObject object = null;
		try {
			object = ReportFormatter.buildPayload(type, config, storeStack, reason);
			// The uuid must be in the payload before buildContent, which reads it when it
			// truncates oversized text.
			ReportFormatter.putUuid(object, uuid);
			// content now becomes the formatted text body, which buildContent also stores in the
			// payload as crashContent.
			content = ReportFormatter.buildContent(config, object, content);
			NetworkLog.write(content, 7);
			NetworkLog.flush();
			//write store file
			saveReport(type, object, content);
			Log.i(TAG, "CrashUUID=" + uuid);
			// Type 3 uploads the in-memory payload with no callback; types 1 and 2 upload the JSON
			// just saved to the main file and delete that file on success.
			if (hasReport(type)) {
				String log = type == 3 ? object.toString() : readReport(type);
				CrashUploader.upload(type, log, policy, config.isDebug(), type == 3 ? null : new CrashUploader.UploadCallback() {
					@Override
					public void onUploaded() {
						if (deleteReport(type)) {
							LogUtil.debug(TAG, "------->删除文件成功");
						} else {
							LogUtil.debug(TAG, "------->删除文件失败");
							CodeLogger.log(CrashReporter.class, "上传文件成功以后删除备份文件失败");
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the JSON payload to the main file and the text body to the .bak file; type 3 saves
	 * nothing.
	 */
	private static void saveReport(int type, JSONObject object, String content) {
		if (type == 1 || type == 2) {
			File crashFile = null;
			File backupFile = null;
			if (type == 1) {
				crashFile = CrashReporter.crashFile;
				backupFile = CrashReporter.crashBackupFile;
			} else if (type == 2) {
				crashFile = CrashReporter.jniCrashFile;
				backupFile = CrashReporter.jniCrashBackupFile;
			}
			FileUtils.write(crashFile, object.toString());
			FileUtils.write(backupFile, content);
		}
	}

	/**
	 * Retries the reports left in the main files for enabled types without calling allowReport; a
	 * missing file makes readReport return null, which upload skips.
	 */
	public static void resendPending() {
		if (policy.isEnabled(1)) {
			CrashUploader.upload(1, readReport(1), policy, config.isDebug(), new CrashUploader.UploadCallback() {
				@Override
				public void onUploaded() {
					deleteReport(1);
				}
			});
		}
		if (policy.isEnabled(2)) {
			CrashUploader.upload(2, readReport(2), policy, config.isDebug(), new CrashUploader.UploadCallback() {
				@Override
				public void onUploaded() {
					deleteReport(2);
				}
			});
		}
	}

}
