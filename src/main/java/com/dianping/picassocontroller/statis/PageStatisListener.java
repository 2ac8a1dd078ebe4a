/*
 * Callback contract reporting activity page enter and exit, plus view exposures and clicks tagged
 * by biz and cid.
 */
package com.dianping.picassocontroller.statis;

import android.app.Activity;
import android.view.View;

public interface PageStatisListener {
    void onPageEnter(Activity activity);
    void onViewExpose(String biz, View view, String cid);
    void onViewClick(String biz, View view, String cid);
    void onPageExit(Activity activity);
}
