package com.meituan.android.mtnb.media;

import android.app.Activity;
import android.text.TextUtils;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

import java.lang.ref.WeakReference;

/**
 * Default image upload command's handler.
 * 
 * if the activity had implemented the ImageUploadListener, it will execute the
 * activity deal this response.
 * 
 * else, it will call the JsBridge deal this response.
 * 
 */
public class ImageUploadResponseHandler extends JsAbstractResponseHandler {

	public ImageUploadResponseHandler(JsBridge jsBridge) {
		super(jsBridge);
	}

	@Override
	protected void onHanderResult(CommandResponse jsResult) {
		// Only results carrying 10 are handled. A payload that fails to parse gets no reply.
		if (jsResult.getCode() == 10) {
			ImageUploadCommand.ImageUploadData data = getDataInstance(jsResult.getData(),
					ImageUploadCommand.ImageUploadData.class);

			if (data != null) {
				// if the activity has implement ImageUploadListener
				// impl.
				Activity act = jsBridge.getActivity();
				// The Activity is preferred. The bridge's listener is used only when the Activity
				// is null or lacks ImageUploadListener.
				if (act != null && act instanceof ImageUploadCommand.ImageUploadListener) {
					((ImageUploadCommand.ImageUploadListener) act).onImageUpload(data, new InternalImageUploadNotifier(jsBridge, jsResult.getId()));
				} else {
					// if not, call the js bridge onImageUpload .
					ImageUploadCommand.ImageUploadListener listener = jsBridge.getImageUploadListener();
					if (listener != null) {
						listener.onImageUpload(data, new InternalImageUploadNotifier(jsBridge, jsResult.getId()));

					} else {
						// if both of them not implement ImageUploadListener
						// impl.
						// then return the error message.
						CommandResponse result = new CommandResponse();
						// The request id is copied so the page can match this error to its call.
						result.setId(jsResult.getId());
						result.setData("ImageUpload method not implemented.");
                        result.setCode(11);
						jsBridge.jsResponseCallback(getDataString(result));
					}
				}
			}
		}
	}

	/**
	 * May be called after onHanderResult has returned. The bridge is held weakly, so a late upload
	 * result is dropped once the bridge is gone.
	 */
	public static class InternalImageUploadNotifier implements ImageUploadCommand.ImageUploadNotifier {

		private WeakReference<JsBridge> bridge;
		private String id;

		public InternalImageUploadNotifier(JsBridge bridge, String id) {
			this.bridge = new WeakReference<JsBridge>(bridge);
			this.id = id;
		}

		@Override
		public void notify(ImageUploadCommand.ImageUploadResponse response) {
			// Without an id the reply cannot be routed, so nothing is sent.
			if (!TextUtils.isEmpty(id)) {
				CommandResponse result = new CommandResponse();
				result.setId(id);
				// A null response is answered as 11 with "Invalid operation." instead of an empty
				// success.
				if (response != null) {
					result.setData(response);
					result.setCode(10);
				} else {
					result.setCode(11);
					result.setData("Invalid operation.");
				}

				if (bridge.get() != null) {
					bridge.get().jsResponseCallback(getDataString(result));
				}
			}
		}
	}
}
