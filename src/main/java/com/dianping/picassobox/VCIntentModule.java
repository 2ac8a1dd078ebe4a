/*
 * Provides three script bridge calls for navigation. openSchemeForResult starts an activity for a
 * scheme URI and sends that activity's result to a JS callback. setResult hands a JSON result back
 * to the activity that opened the current one. openSchemeInner loads a scheme into the host's
 * fragment on the JS thread. The two result calls pair through the ResultData extra: setResult
 * stores the JSON as a string under that key, and the result callback parses it back. Results
 * reach the callback only through a callback registered with PicassoVcListener.addResultCallback.
 */
package com.dianping.picassobox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.jse.JseUtils;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassobox.listener.FragmentProvider;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "vcIntent", stateful = true)
@Keep
public class VCIntentModule {

    /**
     * Used both to start the activity and to filter results; results with other request codes that
     * reach the same callback are ignored.
     */
    private static final int REQ_OPENSCHEME_FOR_RESULT = 101;

    @PCSBMethod(name = "openSchemeForResult")
    @Keep
    public void openSchemeForResult(final HostContext hostContext, final JSONObject paramObject, final JsCallback callback) {
        // Without a PicassoVcListener no result callback can be registered, so the call fails at
        // once.
        if (!(hostContext instanceof PicassoVcListener)) {
            callback.sendFail(new JSONBuilder().put("errMsg", "Only support in PicassoVCHost").toJSONObject());
            return;
        }

        String scheme = paramObject.optString("scheme");
        String info = paramObject.optString("info");
        // When external is false or missing, the intent is limited to the host app's own package;
        // when true it may resolve to other apps.
        boolean targetIsDP = paramObject.optBoolean("external");
        // Defaults to true when the key is missing.
        boolean animated = paramObject.optBoolean("animated", true);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(scheme);
            intent.setData(uri);
            // info is passed on as a raw string in the IntentData extra.
            if (!TextUtils.isEmpty(info)) {
                intent.putExtra("IntentData", info);
            }
            if (!targetIsDP) {
                intent.setPackage(hostContext.getContext().getPackageName());
            }
            ((PicassoVcListener) hostContext).addResultCallback(new PicassoVcListener.ResultCallback() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != REQ_OPENSCHEME_FOR_RESULT) {
                        return;
                    }
                    if (data != null && data.getExtras() != null) {
                        String resultData = data.getStringExtra("ResultData");
                        // This is the extra that setResult writes; text that is not valid JSON
                        // completes the callback with null.
                        if (!TextUtils.isEmpty(resultData)) {
                            try {
                                callback.sendComplete(new JSONObject(resultData));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.sendComplete(null);
                            }
                        } else {
                            // Otherwise every extra is copied as is; values JSONObject.put
                            // rejects, such as a NaN double, are skipped and the rest are still
                            // sent.
                            Bundle bundle = data.getExtras();
                            Set<String> keys = bundle.keySet();
                            JSONObject jsonObject = new JSONObject();
                            for (String key : keys) {
                                try {
                                    jsonObject.put(key, bundle.get(key));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            callback.sendComplete(jsonObject);
                        }
                    } else {
                        // A result with no intent or no extras still completes, with an empty
                        // object rather than a failure.
                        callback.sendComplete(new JSONObject());
                    }
                }
            });

            ((Activity) hostContext.getContext()).startActivityForResult(intent, REQ_OPENSCHEME_FOR_RESULT);

            // A 0,0 transition turns off the opening animation; it must come right after the
            // activity is started.
            if (!animated) {
                ((Activity) hostContext.getContext()).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            // Any exception, including a ClassCastException when the context is not an Activity,
            // is reported as a failure with null.
            e.printStackTrace();
            callback.sendFail(null);
        }
    }

    @PCSBMethod(name = "setResult")
    @Keep
    public void setResult(HostContext hostContext, JSONObject paramObject, JsCallback callback) {

        // Setting a result needs an Activity context; other hosts fail with an error message.
        if (!(hostContext.getContext() instanceof Activity)) {
            callback.sendFail(new JSONBuilder().put("errMsg", "Only support in Activity").toJSONObject());
            return;
        }

        Intent intent = new Intent();
        // With null params no ResultData is written, so the opener gets no extras and receives an
        // empty object.
        if (paramObject != null) {
            intent.putExtra("ResultData", paramObject.toString());
        }
        ((Activity) hostContext.getContext()).setResult(Activity.RESULT_OK, intent);
        // Completes at once; setResult only records the result, which the opener receives when
        // this activity finishes.
        callback.sendComplete(null);
    }

    @PCSBMethod(name = "openSchemeInner")
    @Keep
    public void openSchemeInner(HostContext hostContext, JSONObject paramObject) {
        // No callback is involved here; each unmet precondition returns without any effect.
        if (!(hostContext instanceof PicassoVcListener)) {
            return;
        }
        if (!(hostContext.getContext() instanceof FragmentProvider)) {
            return;
        }
        final PicassoBoxFragment fragment = ((FragmentProvider) (hostContext.getContext())).getFragment();

        if (fragment == null) {
            return;
        }
        final String scheme = paramObject.optString("scheme");
        if (TextUtils.isEmpty(scheme)) {
            return;
        }

        // loadScheme is run on this host's JS thread, not on the calling thread.
        JseUtils.runOnJsThread((PicassoVcListener) hostContext, new Runnable() {
            @Override
            public void run() {
                fragment.loadScheme(scheme);
            }
        });


    }
}
