/*
 * Exposes two script-callable network methods, one GET and one form-encoded POST. Each turns the
 * script's JSON argument into a request, sends it through a Retrofit client built once in init,
 * and reports either the response's "data" object or an error object through the script callback.
 * init must run first. If the global network layer is not initialized or the host has no context,
 * the client stays null and both methods answer "init failed". Every request passes through the
 * inner interceptor, which appends device, channel, account and trace query parameters before
 * sending.
 */
package com.dianping.picasso.commonbridge;

import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.jse.ThreadUtils;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.vc.HostContext;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.meituan.android.common.unionid.oneid.util.DeviceInfo;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.exception.HttpException;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@PCSBModule(a = "baseModel", b = true)
@Keep
public class BaseModelModule extends PicassoModule {

  public interface DynamicLayoutApiService {
    /**
     * The GET has no body; getRequest builds its parameters into the URL as a query string.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET
    Observable<ResponseBody> getPicassoData(@Url String url);

    /**
     * Each map entry becomes one form field in the body. Values are strings because postRequest
     * converts each bodyParam value with getString.
     */
    @FormUrlEncoded()
    @POST
    Observable<ResponseBody> postPicassoData(@Url String url, @FieldMap Map<String, String> body);
  }

  private static final String BASE_URL = "http://service.example";

  /**
   * Set only by init, and only when a call factory could be made. Both bridge methods test it for
   * null before building a request.
   */
  private Retrofit sRetrofit;

  @Override
  public void init() {
    super.init();
    NVNetworkCallFactory nvCallFactory = createNvCallFactory();
    if (nvCallFactory != null) {
      // The RxJava adapter runs calls on the io scheduler. The interceptor added here rewrites the
      // URL of every call this client makes.
      sRetrofit = new Retrofit.Builder().baseUrl(BASE_URL)
          .callFactory(nvCallFactory)
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
          .addInterceptor(new NVApiAnalyzerInterceptor())
          .build();
    }
  }

  private NVNetworkCallFactory createNvCallFactory() {
    // Yields null unless the global network layer is initialized and the host has a context. The
    // network service is built from the application context, not the host's own context.
    if (NVGlobal.isInitialized() && host != null && host.getContext() != null) {
      return NVNetworkCallFactory.create(new NVDefaultNetworkService.Builder(host.getContext().getApplicationContext())
          .build());
    }
    return null;
  }

  @PCSBMethod
  @Keep
  public void getRequest(final HostContext hostContext, final JSONObject jsonObject, final com.dianping.picassocontroller.bridge.JsCallback callback) {
    Log.i("BaseModelModule", "moduleService getRequest");
    // Hosts that are not a PicassoHost are ignored, and the callback is never invoked.
    if (hostContext instanceof com.dianping.picassocontroller.vc.PicassoHost) {
      ThreadUtils.runOnUiThread((com.dianping.picassocontroller.vc.PicassoHost) hostContext, new Runnable() {
        @Override
        public void run() {
          if (sRetrofit == null) {
            com.dianping.codelog.CodeLogger.info(BaseModelModule.class, "sRetrofit is null,init failed");
            callback.sendFail(new JSONBuilder().put("errCode", -1).put("errMsg", "init failed").toJSONObject());
            return;
          }
          if (jsonObject == null) {
            Log.i("BaseModelModule", "moduleService param is empty");
            callback.sendFail(new JSONBuilder().put("errCode", -1).put("errMsg", "param is empty").toJSONObject());
          } else {
            try {
              // getString throws when "url" is missing, and the catch below reports that as
              // errCode -1. Each param entry is appended as a query parameter in key order. For
              // example, url U with param {"x":1,"y":"b"} becomes U?x=1&y=b, because getString
              // turns the number 1 into "1".
              Uri.Builder lxUri = Uri.parse(jsonObject.getString("url")).buildUpon();
              JSONObject param = jsonObject.optJSONObject("param");
              if (param != null) {
                Iterator<String> iterator = param.keys();
                while (iterator.hasNext()) {
                  String key = iterator.next();
                  lxUri.appendQueryParameter(key, param.getString(key));
                }
              }

              // A fresh service proxy is created for each call. The subscription is not kept, so
              // the request cannot be cancelled from here.
              sRetrofit.create(DynamicLayoutApiService.class)
                  .getPicassoData(lxUri.toString()).subscribe(new Action1<ResponseBody>() {
                    @Override public void call(ResponseBody responseBody) {
                      if (responseBody == null) {
                        callback.sendFail(new JSONBuilder().put("errCode", -1).put("errMsg", "responseBody is null").toJSONObject());
                      } else {
                        try {
                          // Only the "data" object of the JSON body is forwarded, and a body
                          // without it completes with null. A body that is not JSON fails with the
                          // parser's message.
                          String jsonStr = responseBody.string();
                          callback.sendComplete(new JSONObject(jsonStr).optJSONObject("data"));
                        } catch (Exception e1) {
                          callback.sendFail(new JSONBuilder().put("errCode", -1).put("errMsg", e1.getMessage()).toJSONObject());
                        }
                      }
                    }
                  }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                      // HTTP status failures report the status code as errCode. Every other error
                      // uses -1.
                      if (throwable instanceof HttpException) {
                        callback.sendFail(new JSONBuilder().put("errCode", ((HttpException) throwable).code()).put("errMsg", ((HttpException) throwable).message()).toJSONObject());
                      } else {
                        callback.sendFail(new JSONBuilder().put("errCode", -1).put("errMsg", throwable.getMessage()).toJSONObject());
                      }
                    }
                  });
            } catch (Exception e) {
              com.dianping.codelog.CodeLogger.error(BaseModelModule.class, "moduleService net error" + e.getMessage());
              callback.sendFail(new JSONBuilder().put("errCode", -1).put("errMsg", e.getMessage()).toJSONObject());
            }
          }
        }
      });
    }
  }

  @PCSBMethod
  @Keep
  public void postRequest(final HostContext hostContext, final JSONObject argument, final com.dianping.picassocontroller.bridge.JsCallback callback) {
    if (hostContext instanceof com.dianping.picassocontroller.vc.PicassoHost) {
      ThreadUtils.runOnUiThread((com.dianping.picassocontroller.vc.PicassoHost) hostContext, new Runnable() {
        @Override
        public void run() {
          if (sRetrofit == null) {
            com.dianping.codelog.CodeLogger.info(BaseModelModule.class, "sRetrofit is null,init failed");
            callback.sendFail(new JSONBuilder().put("errCode", -1).put("errMsg", "init failed").toJSONObject());
            return;
          }
          if (argument == null) {
            Log.i("BaseModelModule", "moduleService param is empty");
            callback.sendFail(null);
          } else {
            try {
              String urlStr = argument.optString("url");
              JSONObject param = argument.optJSONObject("param");
              Map<String, String> map = new HashMap<>();
              if (param != null) {
                if (param.has("bodyParam")) {
                  JSONObject jsonObject = param.optJSONObject("bodyParam");
                  Iterator<String> keysItr = jsonObject.keys();
                  while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    map.put(key, jsonObject.getString(key));
                  }
                }
              }
              sRetrofit.create(DynamicLayoutApiService.class)
                  .postPicassoData(urlStr, map).subscribe(new Action1<ResponseBody>() {
                    @Override public void call(ResponseBody responseBody) {
                      if (responseBody == null) {
                        callback.sendFail(null);
                      } else {
                        try {
                          String jsonStr = responseBody.string();
                          JSONObject jsonObject = new JSONObject(jsonStr).optJSONObject("data");
                          callback.sendComplete(jsonObject);
                        } catch (Exception e) {
                          callback.sendFail(null);
                        }
                      }
                    }
                  }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                      // Network errors are logged before the error object is sent, and are
                      // reported with the same code rules as getRequest.
                      com.dianping.codelog.CodeLogger.error(BaseModelModule.class, "moduleService net error" + throwable.getMessage());
                      if (throwable instanceof HttpException) {
                        callback.sendFail(new JSONBuilder().put("errCode", ((HttpException) throwable).code()).put("errMsg", ((HttpException) throwable).message()).toJSONObject());
                      } else {
                        callback.sendFail(new JSONBuilder().put("errCode", -1).put("errMsg", throwable.getMessage()).toJSONObject());
                      }
                    }
                  });
            } catch (Exception e) {
              com.dianping.codelog.CodeLogger.error(BaseModelModule.class, "moduleService net error" + e.getMessage());
              callback.sendFail(new JSONBuilder().put("errCode", -1).put("errMsg", e.getMessage()).toJSONObject());
            }
          }
        }
      });
    }
  }

  /**
   * Rewrites the URL of each outgoing request. If anything in the rewrite throws, such as a
   * missing host context, the error is logged and the original request proceeds unchanged.
   */
  public class NVApiAnalyzerInterceptor implements Interceptor {
    @Override
    public RawResponse intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      RawResponse response;
      try {
        // The URL is passed through HttpUrl and turned into its ASCII form before Uri parses it.
        HttpUrl oldUrl = HttpUrl.parse(request.url());
        DeviceInfo deviceInfo = DeviceInfo.getInstance(host.getContext().getApplicationContext());
        Request newRequest = request.newBuilder().url(appendAnalyzeParams(deviceInfo, oldUrl.uri().toASCIIString())).build();
        response = chain.proceed(newRequest);
      } catch (Exception e) {
        com.dianping.codelog.CodeLogger.error(BaseModelModule.class, e.getMessage());
        response = chain.proceed(request);
      }
      return response;
    }

    /**
     * Each parameter is added only when the original URL has no non-empty value for it, so values
     * supplied by the caller win. Because appendQueryParameter appends, a URL carrying utm_medium=
     * with an empty value ends up with two utm_medium entries, the second being android. uuid is
     * the exception: it is skipped whenever the name appears at all.
     */
    private String appendAnalyzeParams(DeviceInfo deviceInfo, String apiUrl) {
      Uri originUri = Uri.parse(apiUrl);
      Uri.Builder urlBuilder = originUri.buildUpon();
      // The user's id and token go only to the service host (as the host setting points it) and its subdomains.
      String ownHost = Uri.parse(com.dianping.ApiHostConfig.getInstance().resolveUrl(BASE_URL)).getHost();
      // For a resolved host H, host H and a.H both match, but aH does not, because the suffix must
      // begin with a dot.
      boolean own = originUri.getHost() != null && (originUri.getHost().equals(ownHost) || originUri.getHost().endsWith("." + ownHost));

      // A userId of 0 adds nothing, and neither does an empty token.
      if (own && com.dianping.mainboard.MainBoard.getInstance().userId != 0 && TextUtils.isEmpty(originUri.getQueryParameter("userid"))) {
        urlBuilder.appendQueryParameter("userid", String.valueOf(com.dianping.mainboard.MainBoard.getInstance().userId));
      }

      if (own && !TextUtils.isEmpty(com.dianping.mainboard.MainBoard.getInstance().token) && TextUtils.isEmpty(originUri.getQueryParameter("token"))) {
        urlBuilder.appendQueryParameter("token", com.dianping.mainboard.MainBoard.getInstance().token);
      }

      if (TextUtils.isEmpty(originUri.getQueryParameter("version_name"))) {
        urlBuilder.appendQueryParameter("version_name", deviceInfo.version);
      }

      if (TextUtils.isEmpty(originUri.getQueryParameter("utm_medium"))) {
        urlBuilder.appendQueryParameter("utm_medium", "android");
      }

      // The channel is read from the host's application context. It is added only when the host
      // and its context exist and the channel is non-empty.
      if (host != null && host.getContext() != null && !TextUtils.isEmpty(AppUtil.getChannel(host.getContext().getApplicationContext())) && TextUtils.isEmpty(originUri.getQueryParameter("utm_source"))) {
        urlBuilder.appendQueryParameter("utm_source", AppUtil.getChannel(host.getContext().getApplicationContext()));
      }

      // utm_term repeats version_name, and utm_content carries the device uuid.
      if (TextUtils.isEmpty(originUri.getQueryParameter("utm_term"))) {
        urlBuilder.appendQueryParameter("utm_term", deviceInfo.version);
      }

      if (TextUtils.isEmpty(originUri.getQueryParameter("utm_content"))) {
        urlBuilder.appendQueryParameter("utm_content", deviceInfo.uuid);
      }
      if (!TextUtils.isEmpty(deviceInfo.uuid) && TextUtils.isEmpty(originUri.getQueryParameter("uuid")) && !originUri.getQueryParameterNames().contains("uuid")) {
        urlBuilder.appendQueryParameter("uuid", deviceInfo.uuid);
      }

      // Each request gets a new random trace ID unless the caller already set one.
      if (TextUtils.isEmpty(originUri.getQueryParameter("__reqTraceID"))) {
        urlBuilder.appendQueryParameter("__reqTraceID", UUID.randomUUID().toString());
      }

      return urlBuilder.toString();
    }
  }
}
