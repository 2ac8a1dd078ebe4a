/*
 * Builds the crash payload and the plain-text report body. buildPayload adds category, device and
 * build fields to a JSON object, and putUuid adds the id. buildContent then renders every payload
 * key as a key=value line, appends the stack text and the URL schema history, and stores the
 * result back in the payload as crashContent.
 */
package com.dianping.crashreport;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import com.dianping.codelog.CodeLogger;
import com.dianping.crashreport.init.CrashReportConfig;

public class ReportFormatter {

	public static final String TAG = ReportFormatter.class.getSimpleName();

	/**
	 * On API 26 and above the display-category locale is used; on earlier versions, the default
	 * locale.
	 */
	private static final SimpleDateFormat dateFormat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault(Locale.Category.DISPLAY)) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public static JSONObject buildPayload(int type, CrashReportConfig config, String storeStack, String reason) {
		// When config supplies custom info, the fields are written into that object rather than
		// into a new one.
		JSONObject payload = config.getCustomInfo() == null ? new JSONObject() : config.getCustomInfo();
		try {
			payload.put("category", categoryName(type));
			payload.put("appId", config.getAppId());
			payload.put("debug", config.isDebug());
			payload.put("crashTime", dateFormat.format(new Date(System.currentTimeMillis())));
			payload.put("platVersion", Build.VERSION.RELEASE);
			payload.put("os-build", Build.ID);
			payload.put("deviceBrand", Build.BRAND);
			payload.put("deviceModel", Build.MODEL);
			payload.put("device-fingerprint", Build.FINGERPRINT);
			payload.put("platform", "android");
			payload.put("thread", storeStack);
			payload.put("reason", reason);
		} catch (Exception e) {
			e.printStackTrace();
			CodeLogger.log(ReportFormatter.class, "------>" + e.getMessage());
		}
		return payload;
	}

	/**
	 * Type 3 maps to ANR, 2 to JNI, and 1 or any other value to THROWABLE.
	 */
	private static String categoryName(int crashType) {
		String typeString = "THROWABLE";
		if (crashType == 3) {
			typeString = "ANR";
		} else if (crashType == 2) {
			typeString = "JNI";
		}
		return typeString;
	}

	public static String buildContent(CrashReportConfig config, JSONObject payload, String storeStack) {
		StringBuilder trace = new StringBuilder("");
		String newStackTrace = "";
		try {
			Iterator<String> iterator = payload.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				trace.append(key + "=" + payload.getString(key) + "\n");
			}
			trace.append("\n");
			trace.append("\n");
			trace.append("\n");
			trace.append(storeStack);
			// Text of 200 * 1024 = 204800 characters or more is cut to that length before the URL
			// history is added. The log line needs uuid already set; without it getString throws,
			// and the catch leaves the result at its initial value.
			if (trace.length() >= (200 * 1024)) {
				trace = new StringBuilder(trace.substring(0, 200 * 1024));
				CodeLogger.log(ReportFormatter.class, "Crash log is too large, UUID:" + payload.getString("uuid"));
			}
			trace.append("\n").append("\n").append("Url Schema history full:\n").append(config.getUrlSchemaHistory()).append("\n");
			newStackTrace = trace.toString();
			putContent(payload, newStackTrace);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newStackTrace;
	}

	public static void putContent(JSONObject payload, String newStackTrace) {
		try {
			payload.put("crashContent", newStackTrace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void putUuid(JSONObject payload, String uuid) {
		try {
			payload.put("uuid", uuid);
		} catch (Exception e) {
			CodeLogger.log(ReportFormatter.class, e.getMessage());
		}
	}
}
