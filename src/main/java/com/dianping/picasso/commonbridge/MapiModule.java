/*
 * Exposes network calls to Picasso JavaScript as a stateless bridge module named mapi, with GET
 * and POST entry points that each come in a plain and a V2 form. Each entry point turns a JSON
 * description into a BasicMApiRequest. The params become query parameters, and the POST body
 * becomes alternating key and value strings. The V2 forms also add caller headers, a request
 * processor that signs through MTGuard when isSignature is set, and a siua header when isFabricate
 * is set. exec then sends the request through one MApiService shared by all instances, reports
 * timing to the host's metric listener, and answers the JsCallback with decoded data or an error
 * object.
 */
package com.dianping.picasso.commonbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.MApiDecoder;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.nvnetwork.Request;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.monitor.MetricListener;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.util.Logger;
import com.meituan.android.common.mtguard.MTGuard;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(
    name = "mapi",
    stateless = true
)
@Keep
public class MapiModule extends PicassoModule {

  /**
   * Shared by every module instance. exec creates it lazily from the application context unless
   * setMapiService has already installed one.
   */
  private static MApiService mapiService;

  @PCSBMethod(
      name = "fetch"
  )
  @Keep
  public void fetch(JSONObject jsonObject, final JsCallback jsCallback) {

    // V1 path: headers, isSignature and isFabricate are ignored, and the response string is parsed
    // into a JSON object.
    innerFetch(jsonObject, jsCallback, false);
  }

  @PCSBMethod(
      name = "fetchV2"
  )
  @Keep
  public void fetchV2(JSONObject jsonObject, final JsCallback jsCallback) {

    // V2 path: headers, signing and siua are honoured, and the response string is returned under a
    // data key.
    innerFetch(jsonObject, jsCallback, true);
  }

  protected void innerFetch(JSONObject jsonObject, final JsCallback jsCallback, final boolean v2) {
    // Missing keys fall back to the optX defaults: an empty url, cacheType 0, both flags false and
    // a null params.
    String url = jsonObject.optString("url");
    int cacheType = jsonObject.optInt("mapi_cacheType");
    boolean isSignature = jsonObject.optBoolean("isSignature");
    boolean isFabricate = jsonObject.optBoolean("isFabricate");
    JSONObject params = jsonObject.optJSONObject("params");
    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

    // Each params value is turned into a string by optString and appended. Query parameters
    // already in url are kept, so url a?x=1 with params {x:2} gives a?x=1&x=2.
    if (params != null) {
      Iterator<String> it = params.keys();
      while (it.hasNext()) {

        String key = it.next();
        String value = params.optString(key);
        uriBuilder.appendQueryParameter(key, value);
      }
    }

    // Only a cacheType of exactly 0 disables caching. Any other number, negative ones included,
    // selects CacheType.NORMAL.
    BasicMApiRequest request = BasicMApiRequest.mapiGet(uriBuilder.toString(), cacheType == 0 ? CacheType.DISABLED : CacheType.NORMAL);
    if (v2) {
      JSONObject header = jsonObject.optJSONObject("headers");
      if (header != null) {

        ArrayList<com.dianping.apache.http.NameValuePair> list = new ArrayList<>();

        Iterator<String> it = header.keys();
        while (it.hasNext()) {

          String key = it.next();
          String value = header.optString(key);
          list.add(new com.dianping.apache.http.message.BasicNameValuePair(key, value));
        }

        request.addHeaders(list);
      }
      if (isSignature) {

        // Signing is not done here but runs as a processor on the lower-level network Request.
        // signRequestForBabel may hand back a different Request instance.
        request.setRequestProcessor(new BasicMApiRequest.RequestProcessor() {

          @Override
          public Request processRequest(Request request) {
            return signRequestForBabel(request);
          }
        });
      }

      if (isFabricate) {
        request.addHeaders(addSiua());
      }
    }

    // The performance report carries the url as passed in, without the appended params; exec adds
    // the state key later.
    HashMap<String, String> extraData = new HashMap<String, String>();
    extraData.put("url", url);

    // The application context is used because the service built from it is kept in a static field
    // that outlives this host.
    exec(host.getContext().getApplicationContext(), request, jsCallback, v2, extraData);
  }

  @PCSBMethod(
      name = "post"
  )
  @Keep
  public void post(JSONObject jsonObject, final JsCallback jsCallback) {

    innerPost(jsonObject, jsCallback, false);
  }

  @PCSBMethod(
      name = "postV2"
  )
  @Keep
  public void postV2(JSONObject jsonObject, final JsCallback jsCallback) {

    innerPost(jsonObject, jsCallback, true);
  }

  protected void innerPost(JSONObject jsonObject, final JsCallback jsCallback, final boolean v2) {

    String url = jsonObject.optString("url");
    boolean isSignature = jsonObject.optBoolean("isSignature");
    boolean isFabricate = jsonObject.optBoolean("isFabricate");
    JSONObject params = jsonObject.optJSONObject("params");
    JSONObject body = jsonObject.optJSONObject("body");
    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
    if (params != null) {

      Iterator<String> it = params.keys();
      while (it.hasNext()) {

        String key = it.next();
        String value = params.optString(key);
        uriBuilder.appendQueryParameter(key, value);
      }
    }

    // The body is flattened into alternating key and value entries, so {a:1,b:"x"} becomes [a, 1,
    // b, x], and that is passed to mapiPost as a String array.
    ArrayList<String> bodys = new ArrayList<>();
    if (body != null) {
      try {
        Iterator<?> keyList = body.keys();
        while (keyList.hasNext()) {
          String key = keyList.next().toString();
          // get plus toString turns nested objects and arrays into their JSON text. If a
          // JSONException occurs, the loop stops and the pairs collected so far are still sent.
          String value = body.get(key).toString();
          bodys.add(key);
          bodys.add(value);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    BasicMApiRequest request = BasicMApiRequest.mapiPost(uriBuilder.toString(), bodys.toArray(new String[bodys.size()]));

    // Same V2 header, signing and siua steps as in innerFetch.
    if (v2) {
      JSONObject header = jsonObject.optJSONObject("headers");
      if (header != null) {

        ArrayList<com.dianping.apache.http.NameValuePair> list = new ArrayList<>();

        Iterator<String> it = header.keys();
        while (it.hasNext()) {
          String key = it.next();
          String value = header.optString(key);
          list.add(new com.dianping.apache.http.message.BasicNameValuePair(key, value));
        }

        request.addHeaders(list);
      }

      if (isSignature) {
        request.setRequestProcessor(new BasicMApiRequest.RequestProcessor() {

          @Override
          public Request processRequest(Request request) {
            return signRequestForBabel(request);
          }
        });
      }

      if (isFabricate) {
        request.addHeaders(addSiua());
      }
    }

    HashMap<String, String> extraData = new HashMap<String, String>();
    extraData.put("url", url);

    exec(host.getContext().getApplicationContext(), request, jsCallback, v2, extraData);
  }

  private void exec(Context context, final MApiRequest request, final JsCallback jsCallback, final boolean v2, @NonNull final HashMap extraData) {
    // The start time is taken before the service may be created, so the first reported duration
    // includes that setup.
    final long startTime = System.currentTimeMillis();
    if (mapiService == null) {
      mapiService = new DefaultMApiService(context);
    }

    // Every request gets a picasso: no-js header, added after any V2 headers.
    List<com.dianping.apache.http.NameValuePair> headers = new ArrayList<>();
    headers.add(new com.dianping.apache.http.message.BasicNameValuePair("picasso", "no-js"));
    request.addHeaders(headers);

    mapiService.exec(request, new RequestHandler<MApiRequest, MApiResponse>() {

      @Override
      public void onRequestFinish(MApiRequest mapiRequest, MApiResponse response) {
        // extraData is the caller's map. state is written before reporting, so each report carries
        // both url and state.
        extraData.put("state", "success");
        reportPerformance(startTime, extraData);
        // Only a DPObject result is treated as data. A null or other result goes to the failure
        // branch, which uses the response message.
        if (response != null && response.result() != null
            && response.result() instanceof DPObject) {
          DPObject res = (DPObject) response.result();
          JSONObject json2;
          try {
            // A parse error, such as V1 content that is not a JSON object, is sent to JS as a fail
            // carrying the exception message, and handling stops there.
            json2 = resolveData(res, v2);
          } catch (Exception e) {
            e.printStackTrace();
            JSONObject json = new JSONBuilder().put("errMsg", e.getMessage()).toJSONObject();
            jsCallback.sendFail(json);
            return;
          }
          if (json2 != null) {
            jsCallback.sendSuccessComplete(json2);
          } else {
            // resolveData as shown never returns null, so this branch is reached only through an
            // override.
            jsCallback.sendFail(new JSONObject());
          }
        } else {
          jsCallback.sendFail(new JSONBuilder().put("errMsg", response.message().content()).put("errCode", response.message().statusCode()).toJSONObject());
        }
      }

      @Override
      public void onRequestFailed(MApiRequest mapiRequest, MApiResponse response) {

        extraData.put("state", "fail");
        reportPerformance(startTime, extraData);
        // When the service supplies a message, its fields are copied into info and are also
        // flattened into errMsg and errCode.
        if (response.message() != null) {
          JSONObject info = new JSONObject();
          try {
            info.put("statusCode", response.message().statusCode());
            info.put("title", response.message().title());
            info.put("content", response.message().content());
            info.put("flag", response.message().flag());
            info.put("data", response.message().data());
          } catch (JSONException e) {
            e.printStackTrace();
          }
          jsCallback.sendFail(new JSONBuilder().put("errMsg", response.message().content()).put("errCode", response.message().statusCode()).put("info", info).toJSONObject());
        } else if (response.rawData() != null) {
          try {
            DPObject contentDPO = (DPObject) MApiDecoder.decode(MApiDecoder.unpack(response.rawData()));
            String content = stringFor64(contentDPO.getString("data"), contentDPO.getStringArray("fuck64kdatalist"));
            JSONObject jsonObject = TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
            jsCallback.sendFail(new JSONBuilder().put("errMsg", jsonObject.optString("content")).put("errCode", jsonObject.optInt("code")).put("info", jsonObject).toJSONObject());
          } catch (Exception e) {
            // Any failure to decode, cast or parse becomes a fail that carries the exception
            // message.
            jsCallback.sendFail(new JSONBuilder().put("errMsg", e.getMessage()).toJSONObject());
          }
        } else {
          jsCallback.sendFail(new JSONBuilder().put("errMsg", "MApiResponse is null").toJSONObject());
        }
      }
    });
  }

  protected JSONObject resolveData(DPObject resultDPObject, boolean v2) throws JSONException {
    JSONObject json = new JSONObject();
    // The content is the data string, or the parts of the second array joined in order when data
    // is empty.
    String content = stringFor64(resultDPObject.getString("data"), resultDPObject.getStringArray("fuck64kdatalist"));
    // V1 example: content {"a":1} yields that object, and empty content yields {}.
    if (!v2) {
      if (!TextUtils.isEmpty(content)) {

        json = new JSONObject(content);
      }
    } else {

      // V2 example: content abc yields {data:"abc"}. Empty content falls back to the datalist
      // string, and since org.json drops null values, a missing datalist leaves data unset.
      json.put("data", TextUtils.isEmpty(content) ? resultDPObject.getString("datalist") : content);
    }

    return json;
  }

  private void reportPerformance(long startTime, HashMap extraData) {
    // host must be a PCSHost for this cast. Reporting is skipped when the host has no listener.
    MetricListener ml = ((PCSHost) host).getPerformanceListener();
    if (ml != null) {
      ml.report("network_request", startTime, System.currentTimeMillis(), extraData);
    }
  }

  /**
   * Returns string when it is non-empty. Otherwise it joins the array parts in order, so null with
   * [ab, cd] gives abcd, and with no parts it returns an empty string, never null.
   */
  private static String stringFor64(String string, String[] array) {
    String value = string;
    if (TextUtils.isEmpty(value)) {
      if (array != null && array.length > 0) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : array) {
          stringBuilder.append(s);
        }
        value = stringBuilder.toString();
      } else {
        value = "";
      }
    }
    return value;
  }

  /**
   * Replaces the shared service for every instance. exec builds a DefaultMApiService only while
   * this field is null.
   */
  public static void setMapiService(MApiService mapiService) {
    MapiModule.mapiService = mapiService;
  }

  /**
   * 使用 MTGuard 为 babel 请求签名
   *
   * @param request 待签名的request
   * @return 签名过的reuqest
   */
  private static Request signRequestForBabel(Request request) {

    // for babel
    String url = null;
    // This default user agent is used only when the request has no header map. When a map exists,
    // all three values are read from it instead.
    String userAgent = "MApi 2.0 (com.dianping.v1 " + "10.11.0" + " null null; Android " + Build.VERSION.RELEASE + ")";
    String contentEncoding = null;
    String contentType = null;
    if (request.headers() != null) {
      userAgent = request.headers().get("User-Agent");
      contentEncoding = request.headers().get("Content-Encoding");
      contentType = request.headers().get("Content-Type");
    }

    // A missing encoding is signed as an empty string, and a missing content type as text/html.
    if (TextUtils.isEmpty(contentEncoding)) {
      contentEncoding = "";
    }
    if (TextUtils.isEmpty(contentType)) {
      contentType = "text/html";
    }
    // The body bytes are read for the signature. transferBody tries to reset the stream afterwards
    // when it supports mark.
    byte[] body = transferBody(request.input());

    try {

      // Any Throwable from either signing call is logged, and the request is returned as it stood
      // at that point.
      url = MTGuard.requestSignatureForBabel(request.method(), request.url(), userAgent, contentEncoding, contentType, body);

      // 未得到新的签名 url 时，改用 V4 签名，把签名信息加到请求头中
      if (TextUtils.isEmpty(url) || url.equals(request.url())) {

        // Each returned entry is written into the request's header map. A request with no map is
        // first rebuilt with the same url, method, input, timeout, cat command and failover
        // setting.
        Map<String, String> headerAdd = MTGuard.requestSignatureForBabelV4(request.method(), request.url(), userAgent, contentEncoding, contentType, body);

        for (Map.Entry<String, String> entry : headerAdd.entrySet()) {
          String headerKey = entry.getKey();
          String headerValue = entry.getValue();
          if (request.headers() == null) {
            request = new Request.Builder().url(request.url()).method(request.method()).input(request.input()).timeout(request.timeout()).catCommand(request.catCommand()).isFailOver(request.isFailOver()).build();
          }
          request.headers().put(headerKey, headerValue);
        }
      } else {
        // A new signed URL replaces the old one on a copy built from the request.
        request = request.newBuilder().url(url).build();
      }
    } catch (Throwable e) {
      Logger.error(e.toString());
    }

    return request;
  }

  private static byte[] transferBody(InputStream body) {
    byte[] res = null;
    // With no input stream, a fixed ten-byte array is passed for signing rather than null.
    if (body == null) {
      res = new byte[10];
    } else {
      // If reading fails, the exception is swallowed and null is returned.
      try {
        if (body.markSupported()) {
          body.mark(0);
        }
        byte[] buffer = new byte[1024 * 4];
        int n = 0;
        // available only sizes the initial output buffer. Reading continues in 4 KB chunks until
        // the end of the stream.
        int length = body.available();
        ByteArrayOutputStream outStream = null;
        if (length > 0) {
          outStream = new ByteArrayOutputStream(length);
        } else {
          outStream = new ByteArrayOutputStream(1024 * 4);
        }
        while (-1 != (n = body.read(buffer))) {
          outStream.write(buffer, 0, n);
        }
        if (body.markSupported()) {
          body.reset();
        }
        res = outStream.toByteArray();
      } catch (Exception e) {

      }
    }
    return res;
  }

  /**
   * Builds a single siua header from MTGuard.userIdentification, decoded with the platform
   * charset. A null result or a thrown error gives an empty siua value.
   */
  private static List<com.dianping.apache.http.NameValuePair> addSiua() {

    byte[] siua = null;
    try {
      siua = MTGuard.userIdentification();

    } catch (Throwable e) {
      Logger.error(e.toString());
    }

    List<com.dianping.apache.http.NameValuePair> temp = new ArrayList<>();
    if (siua != null) {
      temp.add(new com.dianping.apache.http.message.BasicNameValuePair("siua", new String(siua)));
    } else {
      temp.add(new com.dianping.apache.http.message.BasicNameValuePair("siua", ""));
    }

    return temp;
  }
}
