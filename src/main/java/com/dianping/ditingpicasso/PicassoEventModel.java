/*
 * Holds one Picasso tracking event: a page-params payload, an event code, an index and optional ad
 * info. The core click or exposure trackers report it through a single handler shared by all
 * instances. That handler turns the payload and index into a parameter map and writes a model
 * click or view to a Statistics channel. It then sends ad feedback through a static sender, which
 * the most recent constructor call sets.
 */
package com.dianping.ditingpicasso;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.diting.PageParams;
import com.dianping.diting.ParamKey;
import com.dianping.ditingcollect.CollectData;
import com.dianping.ditingcore.model.TrackableModel;
import com.meituan.android.common.statistics.Statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicassoEventModel extends CollectData<PageParams, AdLabInfo> {

    private static PicassoLogSender sender;

    /**
     * Keeps no state of its own. onClick and onView differ only in the Statistics write method
     * they call and in the feedback type and URL list they pass on.
     */
    private static final TrackableModel.EventHandler handler = new TrackableModel.EventHandler() {
        @Override
        public void onClick(TrackableModel model) {
            PicassoEventModel model1 = (PicassoEventModel) model;
            if (model1 == null) {
                return;
            }
            // The map stays null when there is neither a payload nor an index, so Statistics then
            // receives null rather than an empty map.
            HashMap<String, Object> map = null;
            String channel = null;
            if (model1.payload != null) {
                map = new HashMap<String, Object>();
                model1.payload.fillMap(map);
                channel = model1.payload.getChannel();
            }
            // Integer.MAX_VALUE marks an unset index. For example, priority 4 adds INDEX -> "4"
            // after fillMap has run, replacing any value the payload put under that key.
            if (model1.priority != Integer.MAX_VALUE) {
                if (map == null) {
                    map = new HashMap<String, Object>();
                }
                map.put(ParamKey.INDEX.toString(), String.valueOf(model1.priority));
            }


            (TextUtils.isEmpty(channel) ? Statistics.getChannel() : Statistics.getChannel(channel))
                    .writeModelClick(model1.key, model1.channel, map);
            // Feedback goes out only when ad info is attached and its feedback string is
            // non-empty; a click sends type 2 with the click URL list.
            if (model1.model != null) {
                AdLabInfo info = model1.model;
                if (!TextUtils.isEmpty(info.feedback)) {
                    PicassoEventModel.sendFeedback(2, info.feedback, info.adclickurl, info.extra);
                }
            }

        }

        @Override
        public void onView(TrackableModel model) {
            PicassoEventModel model1 = (PicassoEventModel) model;
            if (model1 == null) {
                return;
            }
            HashMap<String, Object> map = null;
            String channel = null;
            if (model1.payload != null) {
                map = new HashMap<String, Object>();
                model1.payload.fillMap(map);
                channel = model1.payload.getChannel();
            }
            if (model1.priority != Integer.MAX_VALUE) {
                if (map == null) {
                    map = new HashMap<String, Object>();
                }
                map.put(ParamKey.INDEX.toString(), String.valueOf(model1.priority));
            }

            (TextUtils.isEmpty(channel) ? Statistics.getChannel() : Statistics.getChannel(channel))
                    .writeModelView(model1.key, model1.channel, map);
            if (model1.model != null) {
                AdLabInfo info = model1.model;
                if (!TextUtils.isEmpty(info.feedback)) {
                    // Type 3 is used for views; the ad's view trackers are pinged.
                    PicassoEventModel.sendFeedback(3, info.feedback, info.adviewurl, info.extra);
                }
            }

        }
    };

    @Override
    public String getKey() {
        // Appends parts to the event code. With channel "btn", priority 3, payload index "3",
        // payload enabled and content hash "ab", the key is "btn3ab". With the payload disabled
        // and page tag "home", it is "btn3_home". A null page tag adds nothing.
        String key = channel;
        if (priority != Integer.MAX_VALUE && payload != null) {
            key += payload.getIndex();
        }
        if (payload != null) {
            if (payload.isEnabled()) {
                key += payload.getContentHash();
            } else if (payload.getPageTag() != null) {
                key += "_" + payload.getPageTag();
            }
        }
        return key;
    }

    @Override
    public EventHandler getHandler() {
        return handler;
    }

    /**
     * Wraps the single feedback string in a list and copies extra into a fresh map, so a null
     * extra becomes an empty map. The static sender must already have been set by a constructor
     * call.
     */
    public static void sendFeedback(final int type, final String fback, final ArrayList callback, final Map<String, String> extra) {
        final List<String> lstFback = Collections.singletonList(fback);
        final Map<String, String> mapHashMaping = new HashMap<String, String>();
        if (extra != null) {
            mapHashMaping.putAll(extra);
        }
        sender.sendLog(lstFback, type, callback, mapHashMaping);
    }

    /**
     * Each construction replaces the static sender that every instance uses for feedback, building
     * it from the current local params.
     */
    public PicassoEventModel(@NonNull Application app) {
        sender = new PicassoLogSender(app, PicassoLocalParams.getInstance().getLocalParams());
    }
}
