/*
 * Static entry points that pass events through the inner statistics builders at three moments:
 * when an event is stored, when a batch is reported, and when a network upload starts and
 * finishes. Storing adds a sequence count. Reporting adds report-time and cache-delay data to
 * every event, and network-delay and backlog data only to the first. Upload start and finish times
 * feed NetworkDelayBuilder, whose figures are attached at the next report.
 */
package com.meituan.android.common.statistics.InnerDataBuilder;

import android.content.Context;

import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.common.statistics.utils.SntpUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class InnerDataBuildManager {

    /**
     * InnerDataBuilder 在 处理Store事件的时候调用
     */
    public static JSONObject processDataOnStore(Context context, JSONObject event) {
        // Falls back to the unchanged event if the builder throws.
        JSONObject returnEventData = event;
        try {
            //添加SeqCountBuilder到Event中
            returnEventData = SeqCountBuilder.getInstance().processData(context, event, null, SntpUtil.currentTimeMillis());

        } catch (Exception e) {
            e.printStackTrace();
        }


        return returnEventData;
    }

    /**
     * innerDataBuilder在处理上报数据的时候调用
     */
    public static List<ICacheHandler.Event> processDataOnReport(Context context, List<ICacheHandler.Event> events) {
        List<ICacheHandler.Event> modifiedEvents = events;
        if (events == null || events.size() == 0) {
            return events;
        }

        // Runs before the loop so the backlog count is ready when the first event is built.
        DataBackLogBuilder.getInstance().fetchDataBackLogCount(context);

        // A new list is returned, but it holds the same event objects; builder return values are
        // ignored here, so their additions reach the events only through changes to evs itself.
        modifiedEvents = new LinkedList<ICacheHandler.Event>();

        try {

            long currentTimeMillis = SntpUtil.currentTimeMillis();

            for (int i = 0; i < events.size(); i++) {
                ICacheHandler.Event event = events.get(i);
                JSONObject evs = event.getEvs();
                JSONObject tags = event.getEnvironment();

                //添加NetworkReportTimeBuilder到每个Event中

                NetworkReportTimeBuilder.getInstance().processData(context, evs, tags, currentTimeMillis);

                CacheDelayBuilder.getInstance(context).processData(context, evs, tags, currentTimeMillis);

                if (i == 0) {
                    //只需要添加到第一个event里面
                    NetworkDelayBuilder.getInstance().processData(context, evs, tags, currentTimeMillis);

                    DataBackLogBuilder.getInstance().processData(context, evs, tags, currentTimeMillis);
                }
                modifiedEvents.add(event);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return modifiedEvents;
    }

    /**
     * innerDataBuilder在处理Network的start
     *
     * @param retry T/F
     */
    public static void processDataOnNetworkStart(boolean retry) {
        try {
            NetworkDelayBuilder.getInstance().recordReportStartTime(System.currentTimeMillis(), retry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * innerDataBuilder在处理Network的finish
     */
    public static void processDataOnNetworkFinish() {
        try {
            NetworkDelayBuilder.getInstance().recordReportEndTime(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
