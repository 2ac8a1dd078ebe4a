/*
 * Callback interface that gives its implementer a loaded FeedDetail, share requests with an anchor
 * view and a JsCallback, share beans keyed by int, and int status changes.
 */
package com.dianping.mtcontent.bridge;

import android.util.SparseArray;
import android.view.View;

import com.dianping.picassocontroller.bridge.JsCallback;
import com.sankuai.android.share.bean.ShareBaseBean;

public interface FeedShareCallback {
    void onFeedDetailLoaded(FeedDetail feedDetail);
    void onShareRequested(View anchor, String channelKey, String customImageKey, JsCallback callback);
    void onShareBeansLoaded(SparseArray<ShareBaseBean> shareBaseBeans);
    void onStatusChanged(int status);
}
