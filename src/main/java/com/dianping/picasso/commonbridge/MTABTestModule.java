/*
 * Answers script queries for an A/B experiment's strategy by experiment name, either as a returned
 * Value or through the callback. Both methods read the "name" field and look the strategy up
 * through AbTestManager. They yield {"strategy": s} only when both the name and the strategy are
 * non-empty, and an empty object otherwise; a JSONException also yields an empty object.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.jscore.Value;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.vc.HostContext;
import com.sankuai.meituan.abtestv2.AbTestManager;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(a = "abTest", b = true)
@Keep
public class MTABTestModule {

  public static final String TAG = MTABTestModule.class.getSimpleName();
  @PCSBMethod(a = "getExpInfoByName")
  @Keep
  public Value getExpInfoByName(HostContext hostContext, JSONObject argument,
      com.dianping.picassocontroller.bridge.JsCallback jsCallback) {
    Value value;
    try {
      // optString returns an empty string for a missing name, so a missing name takes the same
      // empty-object branch as an empty one.
      String key = argument.optString("name");
      if (!TextUtils.isEmpty(key)) {
        String strategy = AbTestManager
            .getInstance(hostContext.getContext()).getStrategy(key);
        if (!TextUtils.isEmpty(strategy)) {
          value = new Value(new JSONObject().put("strategy", strategy));
        } else {
          Log.d(TAG, "getExpInfoByName: experiment is null");
          value = new Value(new JSONObject());
        }
      } else {
        Log.d(TAG, "getExpInfoByName: key is null");
        value = new Value(new JSONObject());
      }
    } catch (JSONException e) {
      Log.e(TAG,
          "getExpInfoByName: error: " + (!TextUtils.isEmpty(e.getMessage()) ? e.getMessage()
              : "exception occur"));
      value = new Value(new JSONObject());
    }
    return value;
  }

  /**
   * Every handled path calls sendComplete, never sendFail. A missing strategy is signalled to the
   * script by an empty object.
   */
  @PCSBMethod(a = "async_getExpInfoByName")
  @Keep
  public void async_getExpInfoByName(HostContext hostContext, JSONObject argument,
      com.dianping.picassocontroller.bridge.JsCallback jsCallback) {
    try {
      String key = argument.optString("name");
      if (!TextUtils.isEmpty(key)) {
        String strategy = AbTestManager
            .getInstance(hostContext.getContext()).getStrategy(key);
        if (!TextUtils.isEmpty(strategy)) {
          jsCallback.sendComplete(new JSONObject().put("strategy", strategy));
        } else {
          jsCallback.sendComplete(new JSONObject());
          // The log comes after the reply and reuses the synchronous method's name in its message.
          Log.d(TAG, "getExpInfoByName: experiment is null");
        }
      } else {
        jsCallback.sendComplete(new JSONObject());
        Log.d(TAG, "getExpInfoByName: key is null");
      }
    } catch (JSONException e) {
      jsCallback.sendComplete(new JSONObject());
      Log.e(TAG,
          "getExpInfoByName: error: " + (!TextUtils.isEmpty(e.getMessage()) ? e.getMessage()
              : "exception occur"));
    }
  }
}
