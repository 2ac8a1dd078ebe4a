/*
 * Answers the JS "getCityHomeCity" call by completing the callback with whatever cityHomeCity
 * returns.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.vc.HostContext;

import org.json.JSONObject;

@PCSBModule(a = "cityHome", b = true)
@Keep
public class CityHomeModule {

  @PCSBMethod(a = "getCityHomeCity")
  @Keep
  public void getCityHomeCity(HostContext hostContext, JSONObject argument, com.dianping.picassocontroller.bridge.JsCallback jsCallback) {
    jsCallback.sendComplete(cityHomeCity(hostContext, argument, jsCallback));
  }

  /**
   * Hook for subclasses to supply the payload; this version ignores its arguments and always
   * returns an empty JSON object, which is still sent as success.
   */
  protected JSONObject cityHomeCity(HostContext hostContext, JSONObject argument, com.dianping.picassocontroller.bridge.JsCallback jsCallback) {
    return new JSONObject();
  }
}
