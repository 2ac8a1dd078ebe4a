package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.vc.b;

import org.json.JSONObject;

@PCSBModule(a = "cityHome", b = true)
@Keep
public class CityHomeModule {

  @PCSBMethod(a = "getCityHomeCity")
  @Keep
  public void getCityHomeCity(b hostContext, JSONObject argument, com.dianping.picassocontroller.bridge.b jsCallback) {
    jsCallback.a(cityHomeCity(hostContext, argument, jsCallback));
  }

  protected JSONObject cityHomeCity(b hostContext, JSONObject argument, com.dianping.picassocontroller.bridge.b jsCallback) {
    return new JSONObject();
  }
}
