/*
 * Exposes initPageInfo as a synchronous bridge method of the vcStatistics module. It reads the
 * statisticsInfo string from the parameters and passes it to the host Context's onEvent, or logs a
 * message when the host has no Context.
 */
package com.dianping.mtcontent.bridge;

import android.support.annotation.Keep;

import com.dianping.codelog.CodeLogger;
import com.dianping.picassobox.PicassoBoxActivity;
import com.dianping.picassobox.listener.StatisListener;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;

import org.json.JSONObject;

@PCSBModule(name = "vcStatistics", sync = true)
@Keep
public class PicassoBoxStatisticsModule {
    public static final String KEY_STATISTICS_INFO = "statisticsInfo";

    @PCSBMethod(name = "initPageInfo")
    @Keep
    public void initPageInfo(HostContext hostContext, JSONObject param, JsCallback callback) {
        // optString returns an empty string rather than null for a missing key, so onEvent always
        // receives a non-null string.
        String info = param.optString(KEY_STATISTICS_INFO);
        if (hostContext.getContext() != null) {
            // A box activity gets the page statistics through onEvent, like any other
            // StatisListener. A context that is neither type is ignored without a log
            // entry.
            if (hostContext.getContext() instanceof PicassoBoxActivity) {
                ((PicassoBoxActivity) hostContext.getContext()).onEvent(info);
            } else if (hostContext.getContext() instanceof StatisListener) {
                ((StatisListener) hostContext.getContext()).onEvent(info);
            }
        } else {
            // This branch is reached only when getContext() returns null.
            CodeLogger.log(PicassoBoxStatisticsModule.class, "CurrentActivity is not PicassoBoxActivity");
        }
    }
}
