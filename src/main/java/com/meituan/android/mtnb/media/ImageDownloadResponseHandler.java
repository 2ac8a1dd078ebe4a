package com.meituan.android.mtnb.media;

import android.app.Activity;
import android.text.TextUtils;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

import java.lang.ref.WeakReference;

/**
 * default ImageDownload ResponseHandler.
 * 
 * if the activity has implemented ImageDownLoad Listener, it will execute the
 * activity deal with it.
 * 
 * else, it will call the JsBridge deal with it.
 * 
 */
public class ImageDownloadResponseHandler extends JsAbstractResponseHandler {

	public ImageDownloadResponseHandler(JsBridge jsBridge) {
		super(jsBridge);
	}

	@Override
	protected void onHanderResult(CommandResponse jsResult) {
		// No result code is checked first: any result whose payload parses is handled. A payload
		// that does not parse gets no reply.
		ImageDownloadCommand.ImageDownloadData data = getDataInstance(jsResult.getData(),
				ImageDownloadCommand.ImageDownloadData.class);

		if (data != null) {
			// if the activity has implement ImageDownLoadListener
			// impl.
			Activity act = jsBridge.getActivity();
			// instanceof also rejects a null Activity, which falls through to the bridge's
			// listener.
			if (act instanceof ImageDownloadCommand.ImageDownloadListener) {
				((ImageDownloadCommand.ImageDownloadListener) act).onImageDownload(data, new InternalImageDownloadNotifier(jsBridge, jsResult.getId()));
			} else {
				// if not, call the js bridge onImageDownload .
				ImageDownloadCommand.ImageDownloadListener listener = jsBridge.getImageDownloadListener();
				if (listener != null) {
					// The notifier carries the request id, so the listener can reply later, after
					// this method has returned.
					listener.onImageDownload(data, new InternalImageDownloadNotifier(jsBridge, jsResult.getId()));

				} else {
					// if both of them not implement ImageDownloadListener
					// impl.
					// then return the error message.
					CommandResponse result = new CommandResponse();
					result.setId(jsResult.getId());
					result.setData("ImageDownload method not implemented.");
					result.setCode(11);
					jsBridge.jsResponseCallback(getDataString(result));
				}
			}
		}
	}

	/**
	 * Holds the bridge weakly so a pending download does not keep it alive. A reply arriving after
	 * the bridge is gone is dropped.
	 */
	public static class InternalImageDownloadNotifier implements ImageDownloadCommand.ImageDownloadNotifier {

		private WeakReference<JsBridge> bridge;
		private String id;

		public InternalImageDownloadNotifier(JsBridge bridge, String id) {
			this.bridge = new WeakReference<JsBridge>(bridge);
			this.id = id;
		}

		@Override
		public void notify(ImageDownloadCommand.ImageDownloadResponse response) {
			// Without an id the reply cannot be matched to its request, so nothing is sent.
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
