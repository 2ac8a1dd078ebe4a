/*
 * Reads values from the MainBoard singleton for a list of keys on the host's UI thread and returns
 * them as one JSON object through the callback.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.mainboard.MainBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.jse.ThreadUtils;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoHost;

/**
 * 获取主板相关信息的类
 */
@PCSBModule(
    a = "mainBoard"
)
@Keep
public class MainBoardModule {

  @PCSModel
  @Keep
  public static class KeysArgument {

    public String[] keys;
  }

  @PCSBMethod
  @Keep
  public void get(final HostContext hostContext, final KeysArgument KeysArgument, final com.dianping.picassocontroller.bridge.JsCallback callback) {
    ThreadUtils.runOnUiThread((PicassoHost) hostContext, new Runnable() {
      @Override
      public void run() {
        JSONBuilder builder = new JSONBuilder();
        if (KeysArgument.keys != null && KeysArgument.keys.length > 0) {
          for (String key : KeysArgument.keys) {
            Object value = MainBoard.getInstance().get(key);
            // Only "unionID" has a fallback; any other key with no value is dropped.
            if (value == null && "unionID".equals(key)) {
              value = MainBoard.getInstance().getUnionId();
            }
            if (value != null) {
              builder.put(key, value);
            }
          }
        }
        callback.sendComplete(builder.toJSONObject());
      }
    });
  }
}
