/*
 * Forwards page tracking to the Statistics library, keying every call by the page-info key AppUtil
 * derives from the context. onPageAppear writes a page view on the default or a named channel and
 * stores the reported parameters as the page's val-lab. Calling onPageAppear first therefore lets
 * a later onPageDisappear with null params report the same values on the same channel.
 */
package com.dianping.diting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;

public class StatisticsAdapterImpl extends StatisticsAdapter<PageParams> {

  /**
   * Created lazily by getInstance. The null check is repeated inside the lock so that concurrent
   * first calls create only one instance.
   */
  private static StatisticsAdapter instance;
  private HashMap<String, Long> pageTimes = new HashMap<>();

  public static StatisticsAdapter getInstance() {
    if (instance == null) {
      synchronized (StatisticsAdapter.class) {
        if (instance == null) {
          instance = new StatisticsAdapterImpl();
        }
      }
    }
    return instance;
  }

  @Override
  public void setGlobalParams(@NonNull Context context, PageParams params) {
    String pageId = AppUtil.generatePageInfoKey(context);
    if (params == null) return;
    HashMap<String, Object> map = new HashMap<>();
    params.fillMap(map);
    // The channel is added as a plain entry because fillMap does not include it.
    if (!TextUtils.isEmpty(params.getChannel())) {
      map.put("channel", params.getChannel());
    }
    Statistics.setValLab(pageId, map);
  }

  @Override
  public void enablePageTrack(@NonNull Context context, boolean enabled) {
    String pageId = AppUtil.generatePageInfoKey(context);
    if (enabled) {
      Statistics.enablePageIdentify(pageId);
      Statistics.enableAutoPV(pageId);
      Statistics.enableAutoPD(pageId);
    } else {
      Statistics.disablePageIdentify(pageId);
      Statistics.disableAutoPV(pageId);
      Statistics.disableAutoPD(pageId);
    }
  }

  @Override
  public void onPageAppear(@NonNull Object context, @NonNull String pageName, PageParams params) {
    // An empty page name reports nothing and leaves the page info unchanged.
    if (TextUtils.isEmpty(pageName)) return;
    String key = AppUtil.generatePageInfoKey(context);
    Statistics.addPageInfo(key, pageName);
    Statistics.resetPageName(key, pageName);
    HashMap<String, Object> labHashMap = new HashMap<>();
    String channel = null;
    if (params != null) {
      params.fillMap(labHashMap);
      channel = params.getChannel();
    }

    // With no channel, the default channel is used and no "channel" entry is added. Otherwise the
    // named channel is used, and its name is added to the map only if that channel exists.
    if (TextUtils.isEmpty(channel)) {
      Channel channel1 = Statistics.getChannel();
      if (channel1 != null) {
        channel1.writePageView(key, pageName, labHashMap);
      }
    } else {
      Channel channel1 = Statistics.getChannel(channel);
      if (channel1 != null) {
        labHashMap.put("channel", channel);
        channel1.writePageView(key, pageName, labHashMap);
      }
    }

    // Old val-labs are cleared before the new map is stored, so the stored map holds only this
    // appearance's values, including "channel" when a named channel was used.
    PageInfo info = PageInfoManager.getInstance().getPageInfo(key);
    if (info != null) {
      info.clearValLab();
    }
    Statistics.setValLab(key, labHashMap);
  }

  @Override
  public void onPageDisappear(@NonNull Object context, String pageName, PageParams params) {
    String key = AppUtil.generatePageInfoKey(context);
    PageInfo info = PageInfoManager.getInstance().getPageInfo(key);
    HashMap<String, Object> labHashMap = new HashMap<>();

    String channel = null;
    // Explicit params take priority. Otherwise the map stored by onPageAppear is taken and
    // cleared, so a second disappear without params reports an empty map on the default channel.
    if (params != null) {
      params.fillMap(labHashMap);
      channel = params.getChannel();
    } else if (info != null) {
      labHashMap.putAll(info.getValLab());
      info.clearValLab();
      // The "channel" entry picks the channel below and is removed so it is not sent as a
      // parameter.
      Object obj = labHashMap.remove("channel");
      if (obj != null) channel = obj.toString();
    }

    Channel channel1;
    if (TextUtils.isEmpty(channel)) {
      channel1 = Statistics.getChannel();
    } else {
      channel1 = Statistics.getChannel(channel);
    }
    if (channel1 != null) {
      channel1.writePageDisappear(key, pageName, labHashMap);
    }
  }
}
