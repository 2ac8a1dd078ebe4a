/*
 * Supplies the page statistics interface and forwards named events to JS.
 */
package com.dianping.picassobox.listener;

import com.dianping.picassocontroller.statis.PageStatisListener;

public interface StatisListener {
    // 获取统计接口
    PageStatisListener getStatistics();

    // 触发 js 事件
    void onEvent(String event);
}
