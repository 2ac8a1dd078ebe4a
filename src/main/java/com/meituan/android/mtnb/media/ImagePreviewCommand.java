package com.meituan.android.mtnb.media;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractNativeCommand;

import java.util.List;

/**
 * previewImage {urls, index}: the host shows the images, starting at index.
 */
public class ImagePreviewCommand extends JsAbstractNativeCommand {

    @Override
    protected Object onExecute(CommandResponse result) {
        result.setCode(10);
        return new Gson().fromJson(this.message.getArgs(), ImagePreviewData.class);
    }

    public static class ImagePreviewData {
        List<String> urls;
        int index;

        public List<String> getUrls() {
            return urls;
        }

        public int getIndex() {
            return index;
        }
    }

    public interface ImagePreviewListener {
        void onImagePreview(ImagePreviewData data);
    }
}
