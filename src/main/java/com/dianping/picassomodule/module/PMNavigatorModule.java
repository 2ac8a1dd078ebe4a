/*
 * Gives JS two navigation calls. navigateTo opens a URL as a VIEW intent limited to this app's own
 * package, posted to the UI thread. pop finishes the host at once. Neither call uses the callback.
 */
package com.dianping.picassomodule.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.VCHost;

import org.json.JSONObject;

@PCSBModule(name = "moduleNavigator", enabled = true)
public class PMNavigatorModule {

    @PCSBMethod
    public void navigateTo(final HostContext host, final JSONObject args, final JsCallback callback) {
        final VCHost vc = (VCHost)host;
        vc.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // An empty or missing url is ignored without a word.
                if (!TextUtils.isEmpty(args.optString("url"))) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(args.optString("url")));
                    // NEW_TASK lets startActivity work even when the host context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Limiting the intent to this package means only this app's activities can
                    // resolve the URL.
                    intent.setPackage(host.getContext().getPackageName());
                    host.getContext().startActivity(intent);
                }
            }
        });
    }

    @PCSBMethod
    public void pop(final HostContext host, final JSONObject args, final JsCallback callback) {
        final VCHost vc = (VCHost)host;
        // Unlike navigateTo, this runs on the calling thread and is not posted to the UI thread.
        vc.finish();
    }
}
