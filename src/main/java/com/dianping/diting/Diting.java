/*
 * Static entry point for page tracking. Global params, page-track switching and page appear or
 * disappear calls go to the StatisticsAdapterImpl singleton. The page name is read back from the
 * Statistics library, and exposure re-reporting goes to the ExposeManager singleton.
 */
package com.dianping.diting;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dianping.ditingcore.expose.ExposeManager;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

/**
 * 标示组件
 */
public final class Diting {

  private Diting() {
    //Prevent instantiation
  }

  /**
   * 设置全局参数
   */
  public static void setGlobalParams(@NonNull Context context, PageParams params) {
    // params may be null, and the adapter then returns without setting anything.
    StatisticsAdapterImpl.getInstance().setGlobalParams(context, params);
  }

  /**
   * 是否使能页面track
   *
   * @param autoPage true开启自动页面识别及PV/PD上报，false关闭
   */
  public static void enablePageTrack(@NonNull Context context, boolean autoPage) {
    StatisticsAdapterImpl.getInstance().enablePageTrack(context, autoPage);
  }

  /**
   * 进入页面
   */
  public static void onPageAppear(@NonNull Object context, @NonNull String pageName, PageParams params) {
    // Nothing is reported when pageName is empty.
    StatisticsAdapterImpl.getInstance().onPageAppear(context, pageName, params);
  }

  /**
   * 离开页面
   */
  public static void onPageDisappear(@NonNull Object context, String pageName, PageParams params) {
    StatisticsAdapterImpl.getInstance().onPageDisappear(context, pageName, params);
  }

  /**
   * 获取页面名称
   *
   * @return 通过Diting打点的页面名称
   */
  public static String getPageName(Object context) {
    // Uses the same AppUtil page-info key that StatisticsAdapterImpl uses when it registers page
    // names in onPageAppear.
    return Statistics.getPageName(AppUtil.generatePageInfoKey(context));
  }

  /**
   * 对Activity中已曝光且仍可见的View重新上报曝光
   */
  public static void exposeActivity(@NonNull Activity activity) {
    // ExposeManagerImpl overrides attachActivity to send onView again for this Activity's already
    // exposed views that are still fully visible.
    ExposeManager.getInstance().attachActivity(activity);
  }

}
