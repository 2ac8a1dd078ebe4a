/*
 * Mutable holder for one page's display, timing and reporting state; it has no logic, so callers
 * set and read its public fields directly.
 */
package com.dianping.picassobox.helper;

import android.support.v4.app.FragmentActivity;

import com.dianping.picassocontroller.statis.PageStatisListener;

// 页面显示状态
public class PageState {
    // 页面状态
    public boolean enabled;

    public String source;
    public FragmentActivity activity;
    public String pageName;
    public String pageId;

    public PageStatisListener statistics;
    public boolean finished;
    public boolean reported;

    public long startTime;

    public boolean visible;

}
