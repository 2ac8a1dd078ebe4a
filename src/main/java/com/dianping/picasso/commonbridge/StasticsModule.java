/*
 * Forwards script analytics calls to the Statistics SDK. Each method copies fields from its JSON
 * input into the shape a Statistics channel expects and writes one record: a module event through
 * EventInfo, a model view, a model click, a page view or a tag update. Every method except addTag
 * writes to the default channel when "channel" is empty and to the named channel otherwise, keyed
 * by the page info key generated from the host's context. trackBatchMV replays trackMV for each
 * object in an array, and nothing is returned to the script.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.vc.HostContext;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@PCSBModule(
    name = "statistics",
    stateless = true
)
@Keep
public class StasticsModule {

  @PCSBMethod(name = "trackMGE")
  @Keep
  public void trackMGE(HostContext host, JSONObject jsonObject) {
    String elementId = jsonObject.optString("elementId");
    String eventType = jsonObject.optString("eventType");
    EventInfo eventInfo = new EventInfo();
    eventInfo.element_id = elementId;
    String channel = jsonObject.optString("channel");
    // A missing index defaults to Integer.MAX_VALUE, which is later written as the string
    // "2147483647".
    int index = jsonObject.optInt("index", Integer.MAX_VALUE);
    String cid = jsonObject.optString("cid");
    JSONObject userInfo = jsonObject.optJSONObject("userInfo");
    // Shallow copy: nested JSON values are stored as the JSONObject or JSONArray that opt returns.
    Map<String, Object> valLab = new HashMap<>();
    if (userInfo != null) {
      Iterator<String> keyIt = userInfo.keys();
      while (keyIt.hasNext()) {
        String key = keyIt.next();
        valLab.put(key, userInfo.opt(key));
      }
    }
    eventInfo.nm = EventName.MGE;
    eventInfo.isAuto = 4;
    // val_bid is built only for a non-empty element_id, as page name, element id and event type
    // joined by "_", with "click" renamed "tap". For example page "home", element "btn" and
    // eventType "click" give "home_btn_tap". Other types are kept as given, so an empty eventType
    // gives "home_btn_".
    if (!TextUtils.isEmpty(eventInfo.element_id)) {
      StringBuilder valBidBuilder = new StringBuilder();
      valBidBuilder.append(Statistics.getPageName());
      valBidBuilder.append("_");
      valBidBuilder.append(eventInfo.element_id);
      valBidBuilder.append("_");
      valBidBuilder.append("click".equals(eventType) ? "tap" : eventType);
      eventInfo.val_bid = valBidBuilder.toString();
    }
    eventInfo.event_type = eventType;
    eventInfo.index = String.valueOf(index);
    eventInfo.val_cid = cid;
    eventInfo.val_lab = valLab;

    // An empty or missing channel selects the default channel; any other value selects that named
    // channel.
    if (TextUtils.isEmpty(channel)) {
      Statistics.getChannel().writeEvent(AppUtil.generatePageInfoKey(host.getContext()), eventInfo);
    } else {
      Statistics.getChannel(channel).writeEvent(AppUtil.generatePageInfoKey(host.getContext()), eventInfo);
    }
  }

  @PCSBMethod(name = "trackMV")
  @Keep
  public void trackMV(HostContext host, JSONObject jsonObject) {
    // bid and cid become "" when missing. val_lab entries are shallow-copied the same way as in
    // trackMGE.
    String bid = jsonObject.optString("bid");
    String channel = jsonObject.optString("channel");
    String cid = jsonObject.optString("cid");
    JSONObject val_lab = jsonObject.optJSONObject("val_lab");
    Map<String, Object> valLab = new HashMap<>();
    if (val_lab != null) {
      Iterator<String> keyIt = val_lab.keys();
      while (keyIt.hasNext()) {
        String key = keyIt.next();
        valLab.put(key, val_lab.opt(key));
      }
    }

    if (TextUtils.isEmpty(channel)) {
      Statistics.getChannel().writeModelView(AppUtil.generatePageInfoKey(host.getContext()), bid, valLab, cid);
    } else {
      Statistics.getChannel(channel).writeModelView(AppUtil.generatePageInfoKey(host.getContext()), bid, valLab, cid);
    }
  }

  @PCSBMethod(name = "trackBatchMV")
  @Keep
  public void trackBatchMV(HostContext host, JSONObject input) {
    // A missing "data" array does nothing, and elements that are not JSON objects are skipped.
    JSONArray array = input.optJSONArray("data");
    if (array != null) {
      for (int i = 0; i < array.length(); ++i) {
        JSONObject json = array.optJSONObject(i);
        if (json != null) {
          trackMV(host, json);
        }
      }
    }

  }

  /**
   * Same input handling as trackMV, but writes a model click.
   */
  @PCSBMethod(name = "trackMC")
  @Keep
  public void trackMC(HostContext host, JSONObject jsonObject) {
    String bid = jsonObject.optString("bid");
    String channel = jsonObject.optString("channel");
    String cid = jsonObject.optString("cid");
    JSONObject val_lab = jsonObject.optJSONObject("val_lab");
    Map<String, Object> valLab = new HashMap<>();
    if (val_lab != null) {
      Iterator<String> keyIt = val_lab.keys();
      while (keyIt.hasNext()) {
        String key = keyIt.next();
        valLab.put(key, val_lab.opt(key));
      }
    }

    if (TextUtils.isEmpty(channel)) {
      Statistics.getChannel().writeModelClick(AppUtil.generatePageInfoKey(host.getContext()), bid, valLab, cid);
    } else {
      Statistics.getChannel(channel).writeModelClick(AppUtil.generatePageInfoKey(host.getContext()), bid, valLab, cid);
    }
  }

  @PCSBMethod(name = "trackPV")
  @Keep
  public void trackPV(HostContext host, JSONObject jsonObject) {
    String channel = jsonObject.optString("channel");
    String cid = jsonObject.optString("cid");
    JSONObject val_lab = jsonObject.optJSONObject("val_lab");
    Map<String, Object> valLab = new HashMap<>();
    if (val_lab != null) {
      Iterator<String> keyIt = val_lab.keys();
      while (keyIt.hasNext()) {
        String key = keyIt.next();
        valLab.put(key, val_lab.opt(key));
      }
    }

    // The page name is reset and val_lab is stored for this page key before the page view is
    // written, so later events for the page see the new values.
    Statistics.resetPageName(AppUtil.generatePageInfoKey(host.getContext()), cid);
    Statistics.setValLab(AppUtil.generatePageInfoKey(host.getContext()), valLab);

    if (TextUtils.isEmpty(channel)) {
      Statistics.getChannel().writePageView(AppUtil.generatePageInfoKey(host.getContext()), cid, valLab);
    } else {
      Statistics.getChannel(channel).writePageView(AppUtil.generatePageInfoKey(host.getContext()), cid, valLab);
    }
  }

  @PCSBMethod(name = "addTag")
  @Keep
  public void addTag(HostContext host, JSONObject input) {
    // key becomes "" when missing, and the value map is empty when "value" is not an object.
    // Unlike the track methods, tags always go to the default channel.
    String key = input.optString("key");
    JSONObject valueObj = input.optJSONObject("value");
    Map<String, Object> valueMap = new HashMap<>();
    if (valueObj != null) {
      Iterator<String> keyIt = valueObj.keys();
      while (keyIt.hasNext()) {
        String childKey = keyIt.next();
        valueMap.put(childKey, valueObj.opt(childKey));
      }
    }
    Statistics.getChannel().updateTag(key, valueMap);
  }
}
