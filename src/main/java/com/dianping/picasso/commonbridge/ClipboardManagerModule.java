/*
 * Copies a string from the JS side to the system clipboard as plain text; no path through it ever
 * invokes the callback, whether or not the copy happens.
 */
package com.dianping.picasso.commonbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.vc.HostContext;

@PCSBModule(a = "clipboardManager")
@Keep
public class ClipboardManagerModule {
    @PCSBMethod(a = "copyToClipboard")
    @Keep
    public void copyToClipboard(HostContext hostContext, ClipboardContentArgument argument, com.dianping.picassocontroller.bridge.JsCallback jsCallback) {
        // A null argument or empty content is ignored silently, and the clipboard is left as it
        // was.
        if (argument == null || TextUtils.isEmpty(argument.content)) {
            return;
        }

        Context host = hostContext.getContext();
        // Without a context nothing is copied, again with no reply.
        if (host != null) {
            ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label only describes the clip; the content string replaces the previous primary
            // clip.
            ClipData clip = ClipData.newPlainText("content_copied_to_clipboard", argument.content);
            clipboard.setPrimaryClip(clip);
        }
    }

    @PCSModel
    @Keep
    public static class ClipboardContentArgument {
        public String content;
    }
}
