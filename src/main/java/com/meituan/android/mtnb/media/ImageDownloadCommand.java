package com.meituan.android.mtnb.media;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractNativeCommand;

/**
 * downloadImage {url}: the host saves the image and answers through the notifier.
 */
public class ImageDownloadCommand extends JsAbstractNativeCommand {

    @Override
    protected Object onExecute(CommandResponse result) {
        result.setCode(10);
        return new Gson().fromJson(this.message.getArgs(), ImageDownloadData.class);
    }

    public static class ImageDownloadData {
        String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ImageDownloadResponse extends CommonResponse {
        public Object data;
    }

    public interface ImageDownloadNotifier {
        void notify(ImageDownloadResponse response);
    }

    public interface ImageDownloadListener {
        void onImageDownload(ImageDownloadData data, ImageDownloadNotifier notifier);
    }
}
