package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * A controller host that lives in a screen; finish() closes that screen.
 */
public class VCHost extends PicassoHost {

    public VCHost(Context context, String jsContent, JSONObject initData, JSONObject dimension, String name) {
        super(context, jsContent, initData, dimension, name);
    }

    public void finish() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
