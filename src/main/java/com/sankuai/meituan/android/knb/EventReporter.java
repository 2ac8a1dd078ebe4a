/*
 * Records start timestamps keyed by a frame name and page url pair and returns each one once.
 * markStartEvent stores or refreshes an entry in one shared singleton list, and
 * popEventInfoTimeStamp later removes the matching entry and returns its time, so a start must be
 * marked before it can be popped.
 */
package com.sankuai.meituan.android.knb;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventReporter {

    List<EventInfo> mEventList;

    private EventReporter() {
        mEventList = Collections.synchronizedList(new ArrayList<EventInfo>(4));
    }

    public static EventReporter self() {
        return EventReporterHolder.instance;
    }

    /**
     * 记录指定页面frame和url的启动点
     *
     * @param frame 页面的frameName,用来标记此次请求的唯一值
     * @param page  页面url,可空
     */
    public void markStartEvent(String frame, String page) {
        EventInfo info = new EventInfo(frame, page);
        // contains, get and indexOf are separate calls, so the list lock is held across them to
        // keep lookup and update atomic.
        synchronized (mEventList) {
            if (mEventList.contains(info)) {
                EventInfo in = mEventList.get(mEventList.indexOf(info));
                // Marking the same frame and page again replaces the earlier time instead of
                // adding a duplicate.
                in.time = System.currentTimeMillis();
            } else {
                mEventList.add(info);
            }
        }
    }

    /**
     * 获取指定页面frame和url的启动点时间戳
     *
     * @param frame 页面的frameName,用来标记此次请求的唯一值
     * @param page  页面url,可空
     * @return 启动点时间戳,不存在时返回-1
     */
    public long popEventInfoTimeStamp(String frame, String page) {
        EventInfo info = new EventInfo(frame, page);
        synchronized (mEventList) {
            int i = mEventList.indexOf(info);
            if (i != -1) {
                EventInfo in = mEventList.remove(i);
                return in.time;
            }
        }
        return -1L;
    }

    private class EventInfo {
        long time;
        String frame;
        String page;

        EventInfo(String frame, String page) {
            time = System.currentTimeMillis();
            this.frame = frame;
            this.page = page;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof EventInfo) {
                return TextUtils.equals(frame, ((EventInfo) o).frame) &&
                        TextUtils.equals(page, ((EventInfo) o).page);
            }
            return super.equals(o);
        }
    }

    private static class EventReporterHolder {
        static EventReporter instance = new EventReporter();
    }
}
