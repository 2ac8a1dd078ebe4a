/*
 * Reports the on-screen position of a tagged view in the host's view tree to script. The host type
 * is checked on the calling thread, and the lookup runs on the UI thread, where the context must
 * be an Activity, the tag non-empty and a matching view found. The position is read in pixels and
 * converted to dip, and every failure is sent through getErrorObj with errCode 0.
 */
package com.dianping.picasso.commonbridge;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.dianping.codelog.CodeLogger;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.jse.ThreadUtils;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.util.ViewUtils;

import org.json.JSONObject;

@PCSBModule(
    name = "viewInfo"
)
@Keep
public class ViewInfoModule {

  @PCSBMethod(
      name = "getViewLocationOnScreen"
  )
  @Keep
  public void getViewLocationOnScreen(final HostContext host, final ViewArgument argument, final JsCallback callback) {

    // Checked before posting, so a host of the wrong type fails at once without touching the UI
    // thread.
    if (!(host instanceof PicassoVcListener)) {
      callback.sendFail(getErrorObj("host 类型错误"));
      return;
    }

    ThreadUtils.runOnUiThread((PicassoVcListener) host, new Runnable() {
      @Override
      public void run() {

        if (!(host.getContext() instanceof Activity)) {
          callback.sendFail(getErrorObj("context 为空"));
          return;
        }

        if (TextUtils.isEmpty(argument.viewTag)) {
          callback.sendFail(getErrorObj("View Tag 为空"));
          return;
        }

        // Searches the host's root view for a view whose tag equals the given string.
        View view = ((PicassoVcListener) host).getView().findViewWithTag(argument.viewTag);

        if (view == null) {
          callback.sendFail(getErrorObj("找不到对应的 View"));
          return;
        }

        try {
          int[] xy = new int[2];
          // Fills xy with absolute screen pixels, x in xy[0] and y in xy[1]. Both are converted to
          // dip before being sent.
          view.getLocationOnScreen(xy);
          JSONBuilder jsonBuilder = new JSONBuilder();
          jsonBuilder.put("x", ViewUtils.px2dip(host.getContext(), xy[0]));
          jsonBuilder.put("y", ViewUtils.px2dip(host.getContext(), xy[1]));
          callback.sendComplete(jsonBuilder.toJSONObject());
        } catch (Exception e) {
          CodeLogger.log(ViewInfoModule.class, "locate exception the view tag: " + argument.viewTag);
          callback.sendFail(getErrorObj("View 定位失败"));
        }
      }
    });
  }

  /**
   * Fixed failure shape: errCode 0, info null, and the message under errMsg.
   */
  private JSONObject getErrorObj(String msg) {
    JSONBuilder jsonBuilder = new JSONBuilder();
    jsonBuilder.put("errCode", 0);
    jsonBuilder.put("info", null);
    jsonBuilder.put("errMsg", msg);
    return jsonBuilder.toJSONObject();
  }

  @PCSModel
  @Keep
  public static class ViewArgument {
    public String viewTag;
  }
}
