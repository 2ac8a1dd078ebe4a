/*
 * Replaces a PicassoView's layout source with content pushed in debug mode, then recomputes the
 * input and shows it. A push is accepted when its file name is the input's name plus ".js" or
 * ".jsData", or when the input is the playground one. The matching input's layoutString is
 * overwritten in place, computePicassoInput is subscribed to, and the result is set on the view or
 * the error reported. Playground input briefly takes the pushed file's base name, and both
 * callbacks put the playground name back.
 */
package com.dianping.picassocontroller.debug;

import android.content.Context;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;

import org.json.JSONObject;

/**
 * 调试模式下用下发的内容更新PicassoView的布局
 */
public class DebugLayoutUpdater {

    /**
     * 拿jsonData的内容替换picasso的layoutString
     */
    public static void loadDebugLayout(final PicassoView picassoView, JSONObject data, final PicassoInput input) {

        // Outside debug mode nothing is changed.
        if (!PicassoManager.isDebugMode() ||
                data == null || input == null) return;


        final String name = data.optString("layoutFileName");
        if (name == null) return;

        String content = data.optString("content");
        if (content == null) return;

        final Context context = picassoView.getContext();

        //是调试上传的pdl, 或者是 playground 生成的 pdl
        final boolean isPlayground = "picasso_playground".equals(input.name);
        // For example, input name "home" accepts "home.js" or "home.jsData" but not "other.js".
        if(name.equals(input.name + ".js")
                || name.equals(input.name + ".jsData")
                || isPlayground) {

            //替换源文件
            input.layoutString = content;

            // The name is cut at the first dot, so "demo.v2.js" becomes "demo".
            if (isPlayground) {
                //取去掉扩展名的文件名作为name
                input.name = name.indexOf(".") >= 0 ? name.substring(0, name.indexOf(".")) : name;
            }

            input.computePicassoInput(context).subscribe(new PicassoSubscriber() {

                @Override
                public void onNext(Object result) {
                    applyInput((PicassoInput) result);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if(PicassoManager.isDebugMode()) {
                        com.dianping.picassocontroller.debug.DebugReporter.getInstance().report(e.toString(), 0);
                    }
                    // Restoring the name keeps the isPlayground check true for the next push; it
                    // would otherwise see "demo".
                    if(isPlayground) {
                        input.name = "picasso_playground";
                    }
                }

                public void applyInput(PicassoInput result) {
                    // The view receives the computed result, not the input object changed above.
                    picassoView.setPicassoInput(result);
                    if(PicassoManager.isDebugMode()) {
                    }
                    if(isPlayground) {
                        input.name = "picasso_playground";
                    }
                }
            });
        }

    }
}
