/*
 * Posts a non-empty crash report string as the body of an HTTP POST on a new background thread, so
 * the caller is never blocked. The target is the beta host only when debugging and the policy
 * allows a backup host for this type. The outcome is logged, and the callback fires after a
 * successful response unless the type is 3.
 */
package com.dianping.crashreport;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.dianping.codelog.Utils.LogUtil;
import com.dianping.util.ByteUtils;

public class CrashUploader {

	/**
	 * One client is shared by every upload thread.
	 */
	private static OkHttpClient httpClient = new OkHttpClient();

	public static final String TAG = CrashUploader.class.getSimpleName();

	public interface UploadCallback {
		void onUploaded();
	}

	public static void upload(final int type, final String content, final ReportPolicy policy, final boolean isDebug, final UploadCallback callback) {
		// Null or empty content returns before any thread starts, so the callback never runs.
		if (TextUtils.isEmpty(content)) return;

		LogUtil.debug(TAG, content);

		// Because of the short-circuit &&, policy is consulted only when isDebug is true.
		final String url = com.dianping.ApiHostConfig.getInstance().resolveUrl(isDebug && policy.useBackupHost(type) ? "http://crashlog-beta.example/broker-service/crashlog" : "http://crashlog.example/broker-service/crashlog");
		new Thread("send crash report") {
			@Override
			public void run() {
				try {
					RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"),
							ByteUtils.toBytes(content, null));
					Request request = new Request.Builder().url(url)
							.header("Accept-Encoding", "gzip").post(body).build();
					// execute() blocks until the response arrives, which is why this runs off the
					// caller's thread.
					Response response = httpClient.newCall(request).execute();
					boolean success = response.isSuccessful();
					// The status is read before the response is closed.
					response.close();
					if (success) {
						LogUtil.debug(TAG, "Crash report send success");
						// A successful upload with type 3 is logged but does not notify the
						// callback.
						if (type != 3 && callback != null) {
							callback.onUploaded();
						}
					} else {
						LogUtil.error(TAG, "Failed to send crash report");
					}
				} catch (Exception e) {
					LogUtil.error(TAG, "Failed to send crash report " + e);
				}
			}
		}.start();

	}

}
