/*
 * Fills a PicassoEventModel from a view and page parameters, then hands it to the core click
 * tracker or exposure manager. Those later invoke the model's handler. One lazily created instance
 * is shared, guarded by double-checked locking.
 */
package com.dianping.ditingpicasso;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dianping.diting.PageCollector;
import com.dianping.diting.PageParams;
import com.dianping.ditingcollect.Collector;
import com.dianping.ditingcore.click.ClickTracker;
import com.dianping.ditingcore.expose.ExposeManager;
import com.meituan.android.common.statistics.utils.AppUtil;

public class PicassoEventTracker extends Collector<PageParams, PicassoEventModel> {
    private static PicassoEventTracker instance;

    public static PicassoEventTracker getInstance() {
        if (instance == null) {
            synchronized (PageCollector.class) {
                if (instance == null) {
                    instance = new PicassoEventTracker();
                }
            }
        }
        return instance;
    }

    // type: 2 tracks a click, 1 tracks an exposure
    public void track(@NonNull View v, @NonNull String code, PageParams pageParams, int index, Object pageInfoKey, int type, PicassoEventModel model1, AdLabInfo adLabInfo, Object extra) {
        PicassoEventModel model = model1;
        if (model == null) {
            return;
        }
        // The page id from pageParams is used first. When it is absent or empty, a page-info key
        // is generated from pageInfoKey or, failing that, from the view's context.
        if (pageParams != null) {
            model.key = pageParams.getPageId();
        }
        if (TextUtils.isEmpty(model.key)) {
            if (pageInfoKey != null) {
                model.key = AppUtil.generatePageInfoKey(pageInfoKey);
            } else {
                model.key = AppUtil.generatePageInfoKey(v.getContext());
            }
        }
        // The model gets its own PageParams object rather than the caller's; merge receives null
        // when pageParams is null.
        PageParams copyPage = new PageParams();
        copyPage.merge(pageParams);
        String pageIndex = copyPage.getIndex();
        // Integer.MAX_VALUE means "no index given". The page index then supplies it if it is a
        // decimal string; otherwise the index stays unset.
        if (!TextUtils.isEmpty(pageIndex) && index == Integer.MAX_VALUE) {
            try {
                // For example, page index "5" gives 5, while "abc" throws and the exception is
                // ignored.
                index = Integer.valueOf(pageIndex);
            } catch (NumberFormatException e) {
                // keep index as Integer.MAX_VALUE
            }
        }

        model.payload = copyPage;
        model.channel = code;
        model.priority = index;
        // A null adLabInfo leaves any ad info already on the model in place.
        if (adLabInfo != null) {
            model.model = adLabInfo;
        }
        // Any other type value throws only after the model's key, payload, channel and priority
        // have already been overwritten.
        if (type == 2) {
            ClickTracker.getInstance().trackClick(v, model);
        } else if (type == 1) {
            ExposeManager.getInstance().trackView(v, model);
        } else {
            throw (new IllegalArgumentException("Invalid event type"));
        }
    }
}
