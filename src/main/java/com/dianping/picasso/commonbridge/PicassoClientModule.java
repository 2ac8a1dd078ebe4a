/*
 * Lets script fetch the contents of a named JS module from PicassoClient. getPicassoJs reads
 * moduleName, posts the work to the host's UI handler, subscribes to the client's result and sends
 * either the contents or a fixed failure payload with code 0. A host that is not a
 * PicassoVcListener gets neither callback.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResult;
import com.dianping.picassoclient.model.PicassoUpdateRequest;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.jse.ThreadUtils;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.json.JSONObject;

import rx.functions.Action1;

@PCSBModule(
    name = "picassoClient",
    stateless = true
)
@Keep
public class PicassoClientModule{
    @PCSBMethod(name = "getPicassoJs")
    @Keep
    public void getPicassoJs(final HostContext host, final JSONObject input, final JsCallback callback) {
       // Becomes "" when the input has no moduleName.
       final String moduleName = input.optString("moduleName");
       // Any other host type returns without calling callback at all.
       if(host instanceof PicassoVcListener){
           ThreadUtils.post(((PicassoVcListener)host).getUiHandler(), new Runnable() {
               @Override
               public void run() {
                   // Only jsName is set on the update request.
                   PicassoUpdateRequest request = new PicassoUpdateRequest();
                   request.jsName = moduleName;
                   PicassoClient.getInstance().getPicassoJs(request)
                           .subscribe(new Action1<PicassoJsResult>() {
                               @Override
                               public void call(PicassoJsResult o) {
                                   // A null result or null contents, and any error the
                                   // subscription delivers, all send the same failure payload. A
                                   // non-null jsContents is wrapped in a JSONObject and sent with
                                   // sendComplete.
                                   if(o != null && o.jsContents != null) {
                                       callback.sendComplete(new JSONObject(o.jsContents));
                                   } else {
                                       callback.sendFail(new JSONBuilder()
                                               .put("msg", "获取模块失败")
                                               .put("errorWithCode", 0).toJSONObject());
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   callback.sendFail(new JSONBuilder()
                                           .put("msg", "获取模块失败")
                                           .put("errorWithCode", 0)
                                           .toJSONObject());
                               }
                           });
               }
           });
       }
    }
}
