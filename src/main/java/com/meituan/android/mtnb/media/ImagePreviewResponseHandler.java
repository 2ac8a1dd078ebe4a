package com.meituan.android.mtnb.media;

import android.app.Activity;

import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractResponseHandler;
import com.meituan.android.mtnb.JsBridge;

/**
 * Default ImagePreviewCommand's handler.
 * 
 * 
 * if the activity had implemented the ImagePreviewListener, it will execute the
 * activity deal this response.
 * 
 * else, it will call the JsBridge deal this response.
 * 
 */
public class ImagePreviewResponseHandler extends JsAbstractResponseHandler {

	public ImagePreviewResponseHandler(JsBridge jsBridge) {
		super(jsBridge);
	}

	@Override
	protected void onHanderResult(CommandResponse jsResult) {
		// Only results carrying 10 are handled. A null result or any other code gets no reply.
		if (jsResult != null && jsResult.getCode() == 10) {
			// fromJson the imageData
			ImagePreviewCommand.ImagePreviewData imageData = getDataInstance(jsResult.getData(),
					ImagePreviewCommand.ImagePreviewData.class);

			CommandResponse result = new CommandResponse();
			result.setId(jsResult.getId());
			// A payload that fails to parse is answered with an error at once instead of being
			// dropped.
			if (imageData == null) {
				result.setCode(11);
				result.setData("Image data is null");
				jsBridge.jsResponseCallback(getDataString(result));
				return;
			}

			// if activity has the ImagePreviewListener impl.
			Activity act = jsBridge.getActivity();
			if (act != null && act instanceof ImagePreviewCommand.ImagePreviewListener) {
				((ImagePreviewCommand.ImagePreviewListener) act).onImagePreview(imageData);
				// Preview gets no notifier. "OK" is sent as soon as the listener call returns.
				result.setCode(10);
				result.setData("OK");
			} else {

				ImagePreviewCommand.ImagePreviewListener listener = jsBridge.getImagePreviewListener();
				// if the jsBridge has ImagePreviewListener impl.
				if (listener != null) {
					listener.onImagePreview(imageData);
					result.setCode(10);
					result.setData("OK");
					// not handler the image,return error msg.
				} else {
					result.setCode(11);
					result.setData("Image method not implemented.");
				}
			}

			// Every handled request gets exactly one reply, carrying the original id.
			jsBridge.jsResponseCallback(getDataString(result));
		}
	}

}
