/*
 * Concrete delegate that turns Picasso box page data into page-level analytics. initFromIntent
 * takes cid, vallab and utm or marketing values from the launch URI into userInfo, and
 * loadStatisticsModel parses event JSON on an io thread and merges the model's cid and val_lab
 * back on the main thread. onPageStart and reportPageView open the page through
 * statisticsProvider2 under the cid, or under "picassobox" when no cid is known, and pause closes
 * it under the cid or the Diting page name. firstLoad decides whether a model that arrives later
 * triggers a fresh page view.
 */
package com.dianping.mtcontent.picasso;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.diting.Diting;
import com.dianping.diting.PageParams;
import com.dianping.ditingpicasso.PicassoStatisAdapter;
import com.dianping.ditingpicasso.util.PicassoStatisticsUtil;
import com.dianping.picassocontroller.statis.PageStatisListener;
import com.dianping.picassobox.PicassoBoxFragment;
import com.dianping.picassobox.model.StatisticsModel;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Subscription;
import rx.functions.Action1;

public class PicassoBoxStatisticsDelegate extends BoxActivityDelegate {
    /**
     * Empty until set from the URI or a statistics model; an empty cid selects the fallback page
     * names.
     */
    private String cid = "";
    private boolean useDefaultPage = true;
    protected boolean autoLoad = true;
    private String vallab = "";

    /**
     * True until the first onPageStart; a model loaded before then is picked up by that first page
     * view instead of reporting one of its own.
     */
    protected boolean firstLoad = true;
    /**
     * The parse of the latest JSON, cancelled before each new parse and on destroy.
     */
    protected Subscription subscription;
    protected StatisticsModel statisticsModel;
    protected PageParams userInfo = new PageParams();
    /**
     * While this field is still null, createStatisticsProvider builds a new PicassoStatisAdapter. initFromIntent
     * later replaces it with the provider it is given.
     */
    protected PicassoStatisAdapter statisticsProvider2 = (PicassoStatisAdapter) createStatisticsProvider();

    public PicassoBoxStatisticsDelegate(@NotNull FragmentActivity activity) {
        super(activity);
    }

    public void initFromIntent(Intent intent, @Nullable PageStatisListener statisticsProvider, @NotNull PicassoBoxFragment fragment) {
        super.init(statisticsProvider, fragment);
        // The provider must be a PicassoStatisAdapter and must be non-null. onPageStart and reportPageView call it
        // without a check; only pause checks for null.
        this.statisticsProvider2 = (PicassoStatisAdapter) statisticsProvider;

        Uri mUri = intent.getData();
        if (mUri != null) {
            cid = Uri.decode(mUri.getQueryParameter("cid"));
            vallab = Uri.decode(mUri.getQueryParameter("vallab"));
            // Adds utm, marketing_source and url to userInfo as custom attributes.
            fillUtmParams(userInfo, mUri);
        }
        // A model loaded earlier takes precedence over the URI cid, and here its cid is copied
        // even when empty.
        if (statisticsModel != null) {
            cid = statisticsModel.getCid();
        }
    }

    /**
     * Each non-null key becomes a custom attribute holding its value's toString(), so
     * {custom={url=abc}} stores "custom" as "{url=abc}". After destroy userInfo is null and only
     * the Statistics.setValLab call runs.
     */
    @Override
    public void reportStatistics(HashMap statisticsJson) {
        if (userInfo != null) {
            for (Object keySet : statisticsJson.keySet()) {
                if (keySet != null) {
                    userInfo.putCustomAttr(String.valueOf(keySet), statisticsJson.get(keySet).toString());
                }
            }
        }
        Statistics.setValLab(AppUtil.generatePageInfoKey(this), statisticsJson);
    }

    @Override
    public void onPageStart() {
        // Diting's own page tracking is turned off so that the provider's pageStart is what
        // reports this page.
        Diting.enablePageTrack(getActivity(), false);
        if (autoLoad) {
            statisticsProvider2.scanExpose(getActivity());
        }
        reportPageView();
        // From here on, each newly loaded model reports its own page view.
        firstLoad = false;
    }

    @Override
    public void pause() {
        super.pause();
        if (this.statisticsProvider2 != null) {
            // With a cid the page is ended under it; otherwise under the name Diting gives for the
            // activity.
            if (!TextUtils.isEmpty(this.cid)) {
                this.statisticsProvider2.pageEnd(this.getActivity(), cid, userInfo);
            } else {
                this.statisticsProvider2.pageEnd(this.getActivity(), Diting.getPageName(getActivity()), userInfo);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        unsubscribe();
        // With userInfo gone, later reportStatistics calls skip the attribute copy.
        this.userInfo = null;
    }

    @Nullable
    @Override
    public PicassoBoxFragment getFragment() {
        return super.getFragment();
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void loadStatisticsModel(String json) {
        // Cancels any parse still running so an older JSON cannot overwrite the model built from
        // this one.
        unsubscribe();
        if (TextUtils.isEmpty(json)) {
            // Empty JSON clears the model but keeps the current cid and userInfo.
            statisticsModel = null;
        } else {
            subscription = PicassoStatisticsUtil.parseStatisticsModel(json)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Action1<StatisticsModel>() {
                        @Override
                        public void call(StatisticsModel statisticsModel) {
                            onModelLoaded(statisticsModel);
                        }

                        public void onModelLoaded(StatisticsModel model) {
                            statisticsModel = model;
                            // An empty cid in the model leaves the URI cid in place.
                            if (!TextUtils.isEmpty(model.getCid())) {
                                cid = model.getCid();
                            }
                            if (model.val_lab != null) {
                                userInfo.merge(PicassoStatisticsUtil.buildUserInfoFromBean(model.val_lab));
                            }
                            // Before the first onPageStart the merged data waits for that call.
                            if (!firstLoad) {
                                reportPageView();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onLoadError(throwable);
                        }

                        public void onLoadError(Throwable e) {
                            // Parse errors are only logged; the previous model, cid and userInfo
                            // stay in place.
                            com.dianping.codelog.CodeLogger.error(PicassoBoxStatisticsDelegate.class, "PicassoBox StatisticsModel init Error :" + e.getMessage());
                        }
                    });
        }
    }

    public void reportPageView() {
        Diting.enablePageTrack(getActivity(), false);
        // With a cid, the vallab JSON from the URI is merged into userInfo on every call, just
        // before pageStart.
        if (!TextUtils.isEmpty(cid)) {
            if (vallab != null) {
                userInfo.merge(PicassoStatisticsUtil.buildUserInfoFromJson(vallab));
            }
            statisticsProvider2.pageStart(getActivity(), cid, userInfo);
        } else {
            // Without a cid the page is reported as "picassobox" while useDefaultPage is true.
            if (useDefaultPage) {
                statisticsProvider2.pageStart(getActivity(), "picassobox", userInfo);
            }
        }
    }

    private void fillUtmParams(PageParams userInfo, Uri data) {
        if (userInfo != null) {
            String utmParam = null;
            String marketingSourceParam = null;
            // Only dianping-scheme URIs are searched; for any other scheme utm and
            // marketing_source are stored as null.
            if (data != null && "dianping".equals(data.getScheme())) {
                // Keys are tried in this order and the first non-empty value wins: ?_utm=a&utm=b
                // gives "a".
                String[] utmParams = new String[]{"utm_", "_utm", "utm"};
                for (String utm : utmParams) {
                    utmParam = data.getQueryParameter(utm);
                    if (!TextUtils.isEmpty(utmParam)) {
                        break;
                    }
                }

                String[] marketingSourceParams = new String[]{"marketingsource_", "_marketingsource", "marketingsource"};
                for (String marketingSource : marketingSourceParams) {
                    marketingSourceParam = data.getQueryParameter(marketingSource);
                    if (!TextUtils.isEmpty(marketingSourceParam)) {
                        break;
                    }
                }
            }
            this.userInfo.putCustomAttr("utm", utmParam);
            // The whole URI string is stored as url for every scheme.
            this.userInfo.putCustomAttr("url", data.toString());
            this.userInfo.putCustomAttr("marketing_source", marketingSourceParam);
        }
    }

    /**
     * Returns the cached adapter, creating a default one only while the field is null.
     */
    @Nullable
    public PageStatisListener createStatisticsProvider() {
        if (this.statisticsProvider2 == null) {
            this.statisticsProvider2 = new PicassoStatisAdapter();
        }
        return this.statisticsProvider2;
    }

    /**
     * Returns the live object, so merges done by the caller, as in MTPicassoBoxActivity.onCreate,
     * land in the attributes reported later.
     */
    public PageParams getUserInfo() {
        return userInfo;
    }

    /**
     * Must be set before onPageStart runs; false skips scanExpose there.
     */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

}
