/*
 * Hosts a single ContentDetailFragment over the whole content area and passes events from the
 * script bridge to it through FeedShareCallback. onCreate reuses or adds the fragment under the
 * tag "contentFragment". It then turns the data URI's query parameters into PageParams, which
 * Diting gets as global page params and which every onResume page-appear event carries; onPause
 * reports the disappear. Bridge callbacks for comment input, list scrolling and feed details reach
 * the fragment only while it is held, and share beans go to ShareLauncher.
 */
package com.dianping.mtcontent;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dianping.diting.Diting;
import com.dianping.diting.PageParams;
import com.dianping.diting.ParamKey;
import com.dianping.mtcontent.bridge.FeedDetail;
import com.dianping.mtcontent.bridge.FeedShareCallback;
import com.dianping.picassobox.PicassoBoxActivity;
import com.dianping.picassobox.PicassoBoxFragment;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.sankuai.android.share.ShareLauncher;
import com.sankuai.android.share.bean.ShareBaseBean;

public class ContentDetailActivity extends PicassoBoxActivity implements FeedShareCallback {

    private static final String TAG = ContentDetailActivity.class.getSimpleName();
    /**
     * Held from onCreate until onDestroy. It is typed as the base class, but it is only ever
     * created as, or looked up and cast to, ContentDetailFragment, which the accessors below cast
     * it to.
     */
    private PicassoBoxFragment fragment2;
    /**
     * Stays null when the intent has no data URI; onResume then passes null to Diting.
     */
    private PageParams analyticsData;

    /**
     * 获取上个页面的参数
     *
     * @param savedInstanceState 保存的数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, Color.parseColor("#999999"));
        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // by tag here; adding another would stack a second copy over android.R.id.content.
        if (null != savedInstanceState) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragment2 = (ContentDetailFragment) fragmentManager.findFragmentByTag("contentFragment");
        }
        if (fragment2 == null) {
            fragment2 = new ContentDetailFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment2, "contentFragment").commit();
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            String queryId = uri.getQueryParameter("queryid");
            String type = uri.getQueryParameter("type");
            String mainId = uri.getQueryParameter("mainid");
            String moduleId = uri.getQueryParameter("moduleid");
            // Any query parameter that is absent arrives here as a null value.
            analyticsData = new PageParams();
            analyticsData.putAttr(ParamKey.QUERY_ID, queryId);
            analyticsData.putCustomAttr("content_id", mainId);
            analyticsData.putCustomAttr("module_id", moduleId);
            // The raw type parameter is not stored; getQueryParam maps it to a fixed code first.
            analyticsData.putCustomAttr("bussi_id", getQueryParam(type));
            //设置页面埋点的全局参数
            Diting.setGlobalParams(this, analyticsData);
        }
        Diting.enablePageTrack(this, false);
    }

    /**
     * Maps the type parameter to a code: "37" gives "4" and "38" gives "5". Null, empty or any
     * other value gives "0".
     */
    private String getQueryParam(String source) {
        if (TextUtils.isEmpty(source)) {
            return "0";
        }
        switch (source) {
            case "37":
                return "4";
            case "38":
                return "5";
            default:
                return "0";
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Diting.onPageAppear(this, "c_dianping_nova_meituan_landing_page", analyticsData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Diting.onPageDisappear(this, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragment2 = null;
    }

    /**
     * Returns null before onCreate assigns the fragment and after onDestroy clears it, so callers
     * check for null.
     */
    public ContentDetailFragment getContentFragment() {
        return (ContentDetailFragment) fragment2;
    }

    @Override
    public void onShareRequested(View view, String str, String str2, JsCallback jsCallback) {
        if (getContentFragment() != null) {
            getContentFragment().showCommentInput(view, str, str2, jsCallback);
        }
    }

    @Override
    public void onShareBeansLoaded(SparseArray<ShareBaseBean> sparseArray) {
        // Builds a VIEW intent for a fixed share URI and pins it to this app's package. The beans
        // travel in a nested Bundle under "extra_share_data".
        Uri.Builder buildUpon = Uri.parse("exampleapp://www.shop.example/shareActivity").buildUpon();
        Intent intent = new Intent("android.intent.action.VIEW", buildUpon.build());
        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray("extra_share_data", sparseArray);
        intent.setPackage(getPackageName());
        intent.putExtra("extra_share_data", bundle);
        ShareLauncher.startShare(this, intent);
    }

    @Override
    public void onStatusChanged(int height) {
        if (getContentFragment() != null) {
            getContentFragment().scrollListBy(height);
        }
    }

    @Override
    public void onFeedDetailLoaded(FeedDetail feedDetail) {
        if (fragment2 != null) {
            ((ContentDetailFragment) fragment2).setFeedDetail(feedDetail);
        }
    }
}
