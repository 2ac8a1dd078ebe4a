package com.calmeren.mtzp.init;

import android.content.Context;

import com.calmeren.mtzp.service.knb.KnbEnvironment;
import com.calmeren.mtzp.service.knb.KnbJsPerformer;
import com.calmeren.mtzp.service.knb.WhiteListProvider;
import com.dianping.titansadapter.TitansWebManager;
import com.sankuai.meituan.android.knb.KNBWebManager;

/**
 * Sets up the web container at launch: the app's environment and white lists, and the app's
 * answers to the bridge calls.
 */
public class KnbInit {

    /** The app id the web container gives its pages. */
    public static String knbChannelKey = "mtzp";

    public static void init(Context context) {
        KNBWebManager.init(context, new KnbEnvironment(context), new WhiteListProvider());
        TitansWebManager.init(new KnbJsPerformer(context.getApplicationContext()));
    }
}
