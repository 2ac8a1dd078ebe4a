package com.sankuai.xm.integration.secondpage;

import android.content.Context;
import android.content.Intent;

import com.sankuai.xm.base.callback.Callback;

/**
 * Host pages opened from chat ("Proxy_Second_Page"); the host names its implementation in the
 * manifest meta-data xm_sdk_integration_second_page.
 */
public interface SecondPageProxy {
    void openAtPage(Context context, long cid, long uid, Callback<Intent> callback);

    void openWebViewPage(Context context, String url, String title);

    void openWebViewPageDetailed(Context context, String url, boolean useFile, String title, long cid, String sign, String product);
}
