/*
 * Records click and view analytics events requested by scripts. Each call posts to the UI thread,
 * builds a field map from the payload with PMUtils.getMgeInfoLab and derives a page key from the
 * host context. It then writes the event, together with bid and cid, to the Statistics channel
 * named by category. The callback is never used.
 */
package com.dianping.picassomodule.module;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.UiThreadHost;
import com.dianping.picassomodule.utils.PMUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.Map;

import org.json.JSONObject;

@PCSBModule(name = "moduleStatistics", enabled = true)
public class PMStatisticsModule {

    @PCSBMethod
    public void click(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        final HostContext host = hostContext;
        ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null payload records nothing.
                if (jsonObject != null) {
                    Map<String, Object> mgeInfo = PMUtils.getMgeInfoLab(jsonObject);
                    // The page key is recomputed on every event, so it follows whatever context
                    // the host returns at that moment.
                    String pageName = AppUtil.generatePageInfoKey(host.getContext());
                    Statistics.getChannel(jsonObject.optString("category")).writeModelClick(pageName, jsonObject.optString("bid"), mgeInfo, jsonObject.optString("cid"));
                }
            }
        });
    }

    @PCSBMethod
    public void view(HostContext hostContext, final JSONObject jsonObject, final JsCallback callback) {
        final HostContext host = hostContext;
        ((UiThreadHost) hostContext).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (jsonObject != null) {
                    Map<String, Object> mgeInfo = PMUtils.getMgeInfoLab(jsonObject);
                    String pageName = AppUtil.generatePageInfoKey(host.getContext());
                    // Same flow as click, but written as a view event.
                    Statistics.getChannel(jsonObject.optString("category")).writeModelView(pageName, jsonObject.optString("bid"), mgeInfo,
                            jsonObject.optString("cid"));
                }
            }
        });
    }

}
