/*
 * Handles image command results that arrive with code 10. It hands the parsed ImageData and a
 * per-request InternalImageLisenter to the Activity or, failing that, to the bridge's listener,
 * and when neither exists it replies at once with code 11. The chosen listener later calls
 * onImageResult, which sends its response back under the same request id.
 */
package com.meituan.android.mtnb.media;

import android.app.Activity;
import android.text.TextUtils;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

import java.lang.ref.WeakReference;

/**
 * Default image command's handler.
 * 
 * if the activity had implemented the ViewListener, it will execute the
 * activity deal this response.
 * 
 * else, it will call the JsBridge deal this response.
 * 
 */
public class ImageResponseHandler extends JsAbstractResponseHandler{

	public ImageResponseHandler(JsBridge jsBridge) {
		super(jsBridge);
	}

	@Override
	protected void onHanderResult(CommandResponse jsResult) {
		// Results with any other code, and data that fails to parse, are dropped without a reply.
		if (jsResult.getCode() == 10) {
			
			ImageCommand.ImageData data = getDataInstance(jsResult.getData(), ImageCommand.ImageData.class);
			
			if(data != null){
				Activity act = jsBridge.getActivity();
				if (act != null && act instanceof ImageCommand.ViewListener) {
					((ImageCommand.ViewListener) act).onImage(data, new InternalImageLisenter(jsBridge, jsResult.getId()));
				} else {
					ImageCommand.ViewListener listener = jsBridge.getViewListener();
					if (listener != null) {
						listener.onImage(data, new InternalImageLisenter(jsBridge, jsResult.getId()));
					} else {
						CommandResponse result = new CommandResponse();
						result.setId(jsResult.getId());
	                    result.setCode(11);
						result.setData("Image method not implemented.");
						jsBridge.jsResponseCallback(getDataString(result));
					}
				}
			}
		}
	}

	/**
	 * Holds the bridge weakly, so a pending image operation does not keep it alive; if it has been
	 * collected the result is dropped.
	 */
	public static class InternalImageLisenter implements ImageCommand.Listener {

		private WeakReference<JsBridge> bridge;
		private String id;

		public InternalImageLisenter(JsBridge bridge, String id) {
			this.bridge = new WeakReference<JsBridge>(bridge);
			this.id = id;
		}

		@Override
		public void onImageResult(ImageCommand.ImageResponse response) {
			// Without an id no reply is sent.
			if (!TextUtils.isEmpty(id)) {
				CommandResponse result = new CommandResponse();
				result.setId(id);
				// The response is passed as is with code 10, even when it is null.
				result.setData(response);
				result.setCode(10);

				if (bridge.get() != null) {
					bridge.get().jsResponseCallback(getDataString(result));
				}
			}
		}
	}
}
