package com.meituan.android.mtnb.media;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractNativeCommand;

/**
 * uploadImage {localId}: the host uploads a chosen image and answers through the notifier.
 */
public class ImageUploadCommand extends JsAbstractNativeCommand {

    @Override
    protected Object onExecute(CommandResponse result) {
        result.setCode(10);
        return new Gson().fromJson(this.message.getArgs(), ImageUploadData.class);
    }

    public static class ImageUploadData {
        String localId;

        public String getLocalId() {
            return localId;
        }
    }

    public static class ImageUploadResponse extends CommonResponse {
        public Object data;
    }

    public interface ImageUploadNotifier {
        void notify(ImageUploadResponse response);
    }

    public interface ImageUploadListener {
        void onImageUpload(ImageUploadData data, ImageUploadNotifier notifier);
    }
}
