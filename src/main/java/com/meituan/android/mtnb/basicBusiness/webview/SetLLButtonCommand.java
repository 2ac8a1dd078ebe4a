/*
 * Parses an LLButton request from the page and hands it to a listener as one of three kinds: a
 * decoded base64 image, a custom back button, or text with an icon and a disable flag. The
 * listener is the activity when it implements OnLLButtonListener, otherwise the one held by the
 * bridge; with neither, nothing is called. Each call carries an LLButtonNotifier holding the
 * request's handlerId, whose notifier() sends that id back to the page.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;
import com.meituan.android.mtnb.util.ViewUtils;

public class SetLLButtonCommand extends JsAbstractWebviewCodeCommand {

    static final String TYPE_BASE64 = "base64";
    /**
     * 图标的最大宽/高(dp)
     */
    private static final int ICON_WIDTH = 44;

    @Override
    protected Object onExecute(CommandResponse message) {
        Bitmap bitmap = null;
        LLButtonData llbuttonData = null;
        CommonResponse response = new CommonResponse();
        try {
            // Parse errors are dropped; a malformed or empty payload leaves llbuttonData null and
            // is answered just below.
            llbuttonData = new Gson().fromJson(this.message.getArgs(), LLButtonData.class);
        } catch (Exception e) {
        }

        if (llbuttonData == null) {
            response.status = 0;
            response.message = "the LLButton value is null.";
            return response;
        }

        // Ends true only when a listener exists: an activity listener, or the bridge's listener
        // when it is non-null. This keeps the calls below from running with a null listener.
        boolean callDisplaySuccessListener = true;
        Activity activity = getJsBridge().getActivity();
        OnLLButtonListener listener = null;
        if (activity instanceof OnLLButtonListener) {
            listener = (OnLLButtonListener) activity;
        } else {
            callDisplaySuccessListener = false;
            JsBridge jsBridge = getJsBridge();
            if (jsBridge != null) {
                listener = jsBridge.getLLButtonListener();
                if (listener != null) {
                    callDisplaySuccessListener = true;
                } else {
                    listener = null;
                }
            }
        }

        LLButtonNotifier notifier = new LLButtonNotifier(message, getJsBridge());
        notifier.setHandlerId(llbuttonData.handlerId);

        // The type check runs before the H5_Back check, so a base64 request whose icon text is
        // H5_Back is still decoded as an image.
        if (TextUtils.equals(TYPE_BASE64, llbuttonData.type)) {
            try {
                // Strips the data-URL prefix before decoding. If icon is null or not valid base64,
                // the exception is dropped and bitmap stays null, so the listener gets a null
                // image.
                llbuttonData.icon = llbuttonData.icon.replace("data:image/png;base64,", "");
                byte[] decodedString = Base64.decode(llbuttonData.icon, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            } catch (Exception ee) {
            }
            if (callDisplaySuccessListener) {
                // With no activity there is no context to scale with, so the decoded bitmap is
                // passed as is.
                listener.onLLButton(activity != null ? setBitmap(bitmap, activity.getApplicationContext()) : bitmap, notifier.setType(LLButtonNotifier.TYPE_BASE64));
            }

        } else if (TextUtils.equals("H5_Back", llbuttonData.icon)) {
            if (callDisplaySuccessListener) {
                listener.onLLGoBack(notifier.setType(LLButtonNotifier.TYPE_BACK));
            }
        } else {
            if (callDisplaySuccessListener) {
                listener.onLLButton(llbuttonData.text, llbuttonData.icon, llbuttonData.disable, notifier.setType(LLButtonNotifier.TYPE_TEXT));
            }
        }
        response.status = 0;
        response.message = "success";

        return response;
    }

    /**
     * Fits the bitmap in an imageW by imageW box, keeping its aspect ratio. If dp2px gives 132, a
     * 264x100 image becomes 132x50 in the first step. A 100x300 image skips that step, and the
     * second step makes it 44x132. The int casts cut off fractions, and null in gives null out.
     */
    public Bitmap setBitmap(Bitmap bitmap, Context context) {
        Bitmap temp;
        if (bitmap != null) {
            float Actual_width = bitmap.getWidth();
            float Actual_height = bitmap.getHeight();
            float imageW = ViewUtils.dp2px(context, ICON_WIDTH);
            float imageH;

            if (Actual_width > imageW) {
                Actual_height = Actual_height * imageW / Actual_width;
                Actual_width = imageW;
            }
            if (Actual_height > imageW) {
                Actual_width = Actual_width * imageW / Actual_height;
                imageH = imageW;
            } else {
                imageH = Actual_height;
            }
            temp = Bitmap.createScaledBitmap(bitmap, (int) Actual_width, (int) imageH, true);
        } else {
            temp = null;
        }
        return temp;
    }

    class LLButtonData {
        /**
         * 按钮文案
         */
        String text;
        /**
         * base64：图片形式base64
         */
        String type;
        /**
         * 为H5_Back时, 是h5定制返回按钮
         * type为base64时, 是表示base64图片的字符串
         */
        String icon;
        /**
         * Passed to onLLButton unchanged; a missing field stays 0.
         */
        int disable;
        /**
         * 标识本次请求
         */
        String handlerId;
    }

    public static class LLButtonNotifier {

        public static final int TYPE_BASE64 = 0;
        public static final int TYPE_BACK = 1;
        public static final int TYPE_TEXT = 2;

        private final CommandResponse result;
        private final JsNativeBridge jsNativeBridge;
        /**
         * Defaults to TYPE_BACK; each branch in onExecute calls setType before the notifier
         * reaches the listener.
         */
        private int type = TYPE_BACK;
        private String handlerId;

        public LLButtonNotifier(CommandResponse result, JsNativeBridge jsNativeBridge) {
            this.result = result;
            this.jsNativeBridge = jsNativeBridge;
        }

        public LLButtonNotifier setType(int type) {
            this.type = type;
            return this;
        }

        public LLButtonNotifier setHandlerId(String handlerId) {
            this.handlerId = handlerId;
            return this;
        }

        public String getHandlerId() {
            return handlerId;
        }

        public int getType() {
            return type;
        }

        /**
         * Sends only the handlerId as JSON, such as {"handlerId":"h1"}, and not the type. With
         * Gson's default settings, a null handlerId is left out.
         */
        public void notifier() {
            LLButtonResponse response = new LLButtonResponse();
            response.handlerId = getHandlerId();
            String res = new Gson().toJson(response);
            jsNativeBridge.jsResponseCallback(res);
        }
    }

    private static class LLButtonResponse {
        /**
         * 标识本次请求
         */
        public String handlerId;
    }
}
