/*
 * Routes bridge calls by method name to handlers built by the titans handler factory, through one
 * process-wide dispatcher. When noStore is true, actions that open UI are parked in fields and
 * CNBActivity is started. Subscribe, unsubscribe and publish run on one shared host, so
 * subscriptions outlive the caller's host. Everything else runs directly on the caller's host.
 * invokeHandler registers the callback under the tag before executing, so results the handler
 * posts back through the host can find it.
 */
package com.dianping.bridge.helper;

import android.content.Intent;

import com.dianping.bridge.activity.CNBActivity;
import com.dianping.bridge.callback.JsCallback;
import com.dianping.bridge.jshost.BridgeJsHost;
import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class NativeJsDispatcher {
    static NativeJsDispatcher instance;
    List<String> nativeActions = Arrays.asList("chooseImage","chooseMedia","share","shareImage","shareMiniProgram","scanQRCode","pickContact","pickCity");
    List<String> bridgeActions = Arrays.asList("subscribe","unsubscribe","publish");
    BridgeJsHost host;
    BridgeJsHost jsHost = new BridgeJsHost();

    public BridgeJsHost getHost() {
        return host;
    }

     JsCallback callback;
     String method;
     JSONObject args;
     String tag;

    public static NativeJsDispatcher getInstance()
    {
        if(instance ==null)
        {
            instance = new NativeJsDispatcher();
        }
        return instance;
    }

    // UI actions are stored and run once CNBActivity is started; pub/sub actions run on a shared host registered with the factory
    public void dispatch(BridgeJsHost host, String method, JSONObject args, JsCallback callback,String tag,Boolean noStore )
    {
        if(noStore&&nativeActions.contains(method))
        {
            this.host = host;
            this.callback = callback;
            this.method = method;
            this.args = args;
            this.tag = tag;
            // Only the latest parked request is kept; a second call before retry overwrites it.
            host.startActivity(new Intent(host.getContext(),CNBActivity.class));
        }
        else if(noStore&&bridgeActions.contains(method)){
            jsHost.setContext(host.getContext());
            jsHost.registerHost();
            invokeHandler(jsHost,method,args,callback,tag,noStore);
            // The context is cleared after the call, but the subscriber map stays on jsHost from
            // one call to the next.
            jsHost.setContext(null);
        }
        else {
            invokeHandler(host,method,args,callback,tag,noStore);
        }
    }

    public void retry(){
        // Replays the parked request with noStore false, so its handler is stored on the host and
        // receives dispatchActivityResult calls.
        invokeHandler(host,method,args,callback,tag,false);
    }

   public void invokeHandler(BridgeJsHost host,String method,JSONObject args,JsCallback callback,String tag,Boolean noStore)
   {
       BaseJsHandler handler  = (BaseJsHandler) JsHandlerFactory.createJsHandler(host,method,args.toString(),tag);
       if (handler !=null){
           try {
               // Arguments are written onto the handler's bean as both text and JSON; any failure
               // here is ignored and exec still runs.
               handler.jsBean().args = args.toString();
               handler.jsBean().argsJson = args;
           }catch (Exception e){
           }
           host.registerCallback(tag,callback);
           if(!noStore)
           {
               host.putJsHandler(handler);
           }
           handler.exec();
       }

       else

           callback.onError("no jsHandler");
   }


}
