/*
 * Bridges script calls under the module name "moduleMapi" to network fetches and script downloads
 * for hosts that implement PicassoModuleHostInterface. mapiRequest builds a URL from the script's
 * arguments and takes one of two paths. With "isJson" set, it sends a plain request and returns
 * the parsed body. Otherwise it fetches through PicassoRequestTool, stores any returned scripts in
 * the host and then completes with the response data. getJSArray downloads only the named scripts
 * through PicassoClient. Both methods report start, success and failure to the host's agent when
 * that agent implements PMPerformanceMonitor.RequestCallback.
 */
package com.dianping.picassomodule.module;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.Picasso;
import com.dianping.model.PicassoJS;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;
import com.dianping.nvnetwork.Response2;
import com.dianping.picasso.PicassoManager;
import com.dianping.picassocache.ResourceParams;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoUpdateRequest;
import com.dianping.picassoclient.model.PicassoJsResult;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.VCHost;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.debug.PMDebugModel;
import com.dianping.picassomodule.debug.PicassoModuleLogger;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.picassomodule.utils.PMPerformanceMonitor;
import com.dianping.tools.PicassoRequestTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * picasso modules: PicassoMapi modules, used to fetch new Picasso view, or request information asynchronously.
 */
@PCSBModule(name = "moduleMapi", enabled = true)
public class PMMapiModule {


    /**
     * method of fetching picasso and its subviews
     * @param host host object
     * @param args parameters involved in param format
     * @param callback callback
     */
    @PCSBMethod
    public void mapiRequest(final HostContext host, final JSONObject args, final JsCallback callback) {
        // Hosts that do not implement PicassoModuleHostInterface get no reply at all, because the
        // callback is never called.
        if (host instanceof PicassoModuleHostInterface) {
            final HoloAgent holoAgent = ((PicassoModuleHostInterface)host).getHoloAgent();
            try {
                final String url = args.optString("url");
                boolean needPost = args.optBoolean("isPost");
                String method = needPost ? "POST" : "GET";
                Uri.Builder uri = Uri.parse(url).buildUpon();
                JSONObject param = args.optJSONObject("param");
                // paramList holds keys and values in alternating order, so {"id":"5","t":"a"}
                // becomes [id, 5, t, a] in the JSONObject's key order. It feeds the fetchPicasso
                // path, while the params map feeds Request.post in the isJson path.
                final ArrayList paramList = new ArrayList();
                final Map<String, String> params = new HashMap<String, String>();
                if (param != null) {
                    Iterator it = param.keys();
                    while (it.hasNext()) {
                        String key = (String)it.next();
                        //params
                        if (needPost) {
                            paramList.add(key);
                            paramList.add(param.optString(key));
                            params.put(key, param.optString(key));
                        } else {
                            // For GET, each param becomes an encoded query parameter, so "/a" with
                            // {"id":"5"} becomes "/a?id=5".
                            uri.appendQueryParameter(key, param.optString(key));
                        }
                    }
                }
                // js names to fetch; falls back to the host's own picasso name
                JSONArray jsArray = args.optJSONArray("jsArray");
                // This is null when jsArray is absent or empty, or when reading an element fails.
                // It then falls back to the host's own name, and it stays null if that name is
                // empty too.
                String[] reqArray = changeJsonArrayToArray(jsArray);
                if (reqArray == null || reqArray.length == 0) {
                    String jsName = ((PicassoModuleHostInterface) host).getPicassoName();
                    if (!TextUtils.isEmpty(jsName)) {
                        reqArray = new String[]{jsName};
                    }
                }
                // optInt yields 0 for a missing key, and any value outside 0 to 3 keeps the
                // DISABLED default. For example, cacheType 7 behaves like 0.
                int requestType = args.optInt("cacheType");
                CacheType cacheType = CacheType.DISABLED;
                switch (requestType) {
                    //disable
                    case 0:
                        cacheType = CacheType.DISABLED;
                        break;
                    //normal
                    case 1:
                        cacheType = CacheType.NORMAL;
                        break;
                    //critical request
                    case 2:
                        cacheType = CacheType.CRITICAL;
                        break;
                    case 3:
                        cacheType = CacheType.DAILY;
                        break;
                }
                // Start is reported before the branch is chosen, but success and failure are
                // reported only from the fetchPicasso branch. The isJson path never calls
                // onRequestSuccess or onRequestFail.
                if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                    ((PMPerformanceMonitor.RequestCallback)holoAgent).onRequestStart(url);
                }
                //isJson: plain request, the response body is returned as json
                if (args.optBoolean("isJson")) {
                    Request request;
                    // POST sends the params map as the body and uses the bare URL. GET uses the
                    // URL with its query string built above.
                    if (needPost) {
                        request = Request.post(uri.build().toString(), params);
                    } else {
                        request = Request.get(uri.build().toString());
                    }
                    NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(host.getContext());
                    // A new network service is built and enabled for each call. The result arrives
                    // through the handler below.
                    builder.setEnabled(true).build().exec(request, new RequestHandler() {
                        @Override
                        public void onRequestFinish(Request request, Response2 mResponse) {
                            try {
                                // The body is decoded with the platform default charset. If
                                // decoding or JSON parsing throws, the script still receives a
                                // completion, with an empty object rather than a failure.
                                String response = new String(mResponse.result());
                                final JSONObject result = new JSONObject(response);
                                callback.sendComplete(result);
                            } catch (Exception e) {
                                callback.sendComplete(new JSONObject());
                            }
                        }

                        @Override
                        public void onRequestFailed(Request request, Response2 response) {
                            // A network failure reaches the script as sendFail with an empty
                            // object, carrying no status detail.
                            callback.sendFail(new JSONObject());
                        }
                    });
                } else {
                        ResourceParams resourceParams = new ResourceParams();
                        resourceParams.setJsNames(reqArray);
                        // The call receives the URL, the script names to fetch, the cache mode,
                        // and the method and paramList gathered above.
                        PicassoRequestTool.getInstance().fetchPicasso(uri.build().toString(), resourceParams, cacheType, new PicassoRequestTool.RequestCallback() {
                            @Override
                            public void onFinished(MApiRequest<Picasso> reqObj, final Picasso resp) {
                                ((VCHost) host).postOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final Map<String, String> jsNameContentDic = new HashMap<String, String>();;
                                            if (jsNameContentDic != null) {
                                                // Only scripts with non-empty content go into the
                                                // map, so the map is keyed by script name with
                                                // blanks left out.
                                                for (PicassoJS js : resp.jsList) {
                                                    if (!TextUtils.isEmpty(js.content)) {
                                                        jsNameContentDic.put(js.name, js.content);
                                                    }
                                                }
                                            }
                                            ((PicassoModuleHostInterface)host).updatePicassoJsNameContentDic(jsNameContentDic);
                                            // The host receives the scripts before the callback
                                            // fires. resp.data must be a JSON object string,
                                            // otherwise the catch below replies with an empty
                                            // object.
                                            final JSONObject jsonObject = new JSONObject(resp.data);
                                            callback.sendComplete(jsonObject);
                                            // Success is reported only after sendComplete returns
                                            // without throwing.
                                            if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                                                ((PMPerformanceMonitor.RequestCallback)holoAgent).onRequestSuccess(url);
                                            }
                                            // Debug logging happens only in debuggable builds, and
                                            // the code is fixed at 200 because this is the success
                                            // path.
                                            if (PicassoManager.isDebuggable()) {
                                                PMDebugModel debugModel = new PMDebugModel();
                                                debugModel.title = PicassoModuleLogger.prettyJsonString(args.toString());
                                                debugModel.moduleID = host.getHostId();
                                                debugModel.type = "network";
                                                debugModel.code = 200;
                                                // moduleName is filled only when the agent is a
                                                // PicassoAgent, otherwise it is left unset.
                                                if (((PicassoModuleHostInterface) host).getHoloAgent() instanceof PicassoAgent) {
                                                    debugModel.moduleName = ((PicassoModuleHostInterface) host).getHoloAgent().getHostName();
                                                }
                                                debugModel.data = PicassoModuleLogger.prettyJsonString(jsonObject.toString());
                                                PicassoModuleLogger.getInstance().log(debugModel);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Any exception here ends as a completion with an
                                            // empty object, and the success report above is
                                            // skipped.
                                            callback.sendComplete(new JSONObject());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(MApiRequest<Picasso> picassoRequest, SimpleMsg simpleMsg) {
                                // The error reply has the shape {errCode, errMsg, info:{flag,
                                // statusCode, title, content, data}}. A JSONException is
                                // swallowed, so a partly filled object can still be sent.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("errCode", simpleMsg.getStatusCode());
                                    jsonObject.put("errMsg", simpleMsg.getContent());
                                    JSONObject info = new JSONObject();
                                    info.put("flag", simpleMsg.getFlag());
                                    info.put("statusCode", simpleMsg.getStatusCode());
                                    info.put("title", simpleMsg.getTitle());
                                    info.put("content", simpleMsg.getContent());
                                    info.put("data", simpleMsg.getData());
                                    jsonObject.put("info", info);
                                } catch (Exception e) {
                                }
                                // The script is told of the failure before the agent's
                                // onRequestFail.
                                callback.sendFail(jsonObject);
                                if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                                    ((PMPerformanceMonitor.RequestCallback)holoAgent).onRequestFail(url);
                                }
                            }
                        }, method, paramList);
                }
            } catch (Exception e) {
                // Exceptions raised while building the request are only printed, and the callback
                // is never called.
                e.printStackTrace();
            }
        }
    }


    /**
     * get jsArray method: fetches the js listed in jsArray and hands them to the host
     */
    @PCSBMethod
    public void getJSArray(final HostContext host, final JSONObject args, final JsCallback callback) {
        if (host instanceof PicassoModuleHostInterface) {
            try {
                final HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                // onFetchJsStart fires before the array is checked, so a missing array still
                // produces a start event followed by a fail event.
                if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                    ((PMPerformanceMonitor.RequestCallback) holoAgent).onFetchJsStart();
                }
                JSONArray jsArray = args.optJSONArray("jsArray");
                String[] reqArray = changeJsonArrayToArray(jsArray);
                if (reqArray != null) {
                    // The request carries only the script names; its first two arguments are null.
                    // On success the host's dictionary is updated with jsContents, then completion
                    // is sent with no payload.
                    PicassoClient.getInstance().getPicassoJs(new PicassoUpdateRequest(null, null, Arrays.asList(reqArray))).subscribe(new Action1<PicassoJsResult>() {
                        @Override
                        public void call(PicassoJsResult updateData) {
                            ((PicassoModuleHostInterface) host).updatePicassoJsNameContentDic(updateData.jsContents);
                            callback.sendComplete(null);
                            if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                                ((PMPerformanceMonitor.RequestCallback) holoAgent).onFetchJsSuccess();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors from the fetch reach the script as a failure with no payload
                            // and are mirrored to onFetchJsFail.
                            callback.sendFail(null);
                            if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                                ((PMPerformanceMonitor.RequestCallback) holoAgent).onFetchJsFail();
                            }
                        }
                    });
                } else {
                    // With no usable names, the method fails at once and fetches nothing.
                    callback.sendFail(null);
                    if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                        ((PMPerformanceMonitor.RequestCallback) holoAgent).onFetchJsFail();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * convert json array to an array
     */
    private String[] changeJsonArrayToArray(JSONArray jsonArray) {
        // An absent or empty array returns null, so callers treat "none given" and "empty" alike.
        if (jsonArray != null && jsonArray.length() != 0) {
            String[] reqArray = new String[jsonArray.length()];
            try {
                for(int i =0; i < jsonArray.length(); i++) {
                    reqArray[i] = jsonArray.getString(i);
                }
            } catch (JSONException e) {
                // One unreadable element discards the whole result rather than returning a partial
                // array.
                reqArray = null;
            }
            return reqArray;
        }
        return null;
    }
}
