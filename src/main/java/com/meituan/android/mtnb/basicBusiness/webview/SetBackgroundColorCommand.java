/*
 * Applies a background color requested by the page. The args must give six hex digits without a
 * leading #. These are parsed into a color int and passed to the Activity if it implements
 * OnWebviewChangedListener, or else to the bridge's listener. The reply is always status 0 with
 * code 10; only the message distinguishes success from an invalid value.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.CommonResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.JsBridge;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetBackgroundColorCommand extends JsAbstractWebviewCodeCommand {
    /**
     * Exactly six hex digits: "ff8800" passes, while "#ff8800", "fff" or an eight-digit value with
     * alpha fail.
     */
    public final String PATTERN_COLOR = "^[0-9a-fA-F]{6}$";

    @Override
    protected Object onExecute(CommandResponse asyncResult) {
        CommonResponse commonResponse = new CommonResponse();
        BackgroundColor backgroundColor = new Gson().fromJson(message.getArgs(), BackgroundColor.class);
        if (backgroundColor != null && !TextUtils.isEmpty(backgroundColor.color)) {
            if (isColorValid(backgroundColor.color)) {
                // The message says success once the pattern matches, even if no listener receives
                // the color.
                commonResponse.message = "success";
                int color = -1;
                boolean parsed = false;
                try {
                    // "ff8800" becomes "#ff8800", which parseColor turns into the opaque color
                    // 0xFFFF8800.
                    color = Color.parseColor("#" + backgroundColor.color);
                    parsed = true;
                } catch (Exception e) {

                }

                JsBridge jsBridge = getJsBridge();
                // The parsed flag keeps the placeholder -1 from ever reaching a listener.
                if (parsed && jsBridge != null) {
                    //colorChange
                    Activity activity = jsBridge.getActivity();
                    // The Activity takes precedence; the bridge's listener is used only when the
                    // Activity is null or is not a listener.
                    if (activity != null && activity instanceof OnWebviewChangedListener) {
                        ((OnWebviewChangedListener) activity).onBackgroundColorChange(color);
                    } else {
                        OnWebviewChangedListener onWebviewChangedListener = jsBridge.getWebviewChangedListener();
                        if (onWebviewChangedListener != null) {
                            onWebviewChangedListener.onBackgroundColorChange(color);
                        }
                    }
                }

            } else {
                commonResponse.message = "invalid color value.";
            }
        } else {
            commonResponse.message = "invalid color value.";
        }

        asyncResult.setCode(10);
        commonResponse.status = 0;
        return commonResponse;
    }

    private final boolean isColorValid(String backgroundColor) {
        if (TextUtils.isEmpty(backgroundColor)) {
            return false;
        } else {
            Pattern p = Pattern.compile(PATTERN_COLOR);

            if (p == null) {
                return false;
            } else {
                Matcher matcher = p.matcher(backgroundColor);
                return matcher.matches();
            }
        }
    }

    class BackgroundColor {
        String color;
    }
}
