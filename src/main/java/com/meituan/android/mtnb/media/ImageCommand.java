package com.meituan.android.mtnb.media;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractNativeCommand;

/**
 * chooseImage {count, source "album"|"camera"}: the host picks the images and answers through
 * the Listener.
 */
public class ImageCommand extends JsAbstractNativeCommand {

    @Override
    protected Object onExecute(CommandResponse result) {
        result.setCode(10);
        return new Gson().fromJson(this.message.getArgs(), ImageData.class);
    }

    public static class ImageData {
        int count;
        String source;

        public int getCount() {
            return count;
        }

        public String getSource() {
            return source;
        }
    }

    public static class ImageResponse extends CommonResponse {
        public Object data;
    }

    public interface Listener {
        void onImageResult(ImageResponse response);
    }

    public interface ViewListener {
        void onImage(ImageData data, Listener listener);
    }
}
