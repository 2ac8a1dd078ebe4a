/*
 * Sends Picasso requests through one shared mapi service, created on first use, and reports the
 * decoded Picasso answer or a failure message to the caller's callback. fetchPicasso shapes the
 * URL and the body. The handler also turns a finished request whose result isn't a Picasso into a
 * failure.
 */
package com.dianping.tools;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MapiFormBody;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.model.Picasso;
import com.dianping.model.SimpleMsg;
import com.dianping.picassocache.ResourceParams;
import com.meituan.android.singleton.ContextHolder;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Fetches a Picasso answer (the page's data and the scripts it names) from a mapi url: the
 * script names go in the "picassolist" parameter, a POST sends paramList ([k1, v1, k2, v2, ...])
 * as its form.
 */
public class PicassoRequestTool {
    private static final PicassoRequestTool INSTANCE = new PicassoRequestTool();
    private MApiService service;

    public interface RequestCallback {
        void onFinished(MApiRequest<Picasso> request, Picasso result);

        void onFailed(MApiRequest<Picasso> request, SimpleMsg message);
    }

    public static PicassoRequestTool getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls create only one service.
     */
    private synchronized MApiService service() {
        if (service == null) {
            service = new DefaultMApiService(ContextHolder.getContext());
        }
        return service;
    }

    public void fetchPicasso(String url, ResourceParams params, CacheType cacheType, final RequestCallback callback,
                             String method, List paramList) {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null && params.names != null && params.names.length > 0) {
            // Names {"a","b"} become picassolist=a,b, added to any query the url already has.
            uri.appendQueryParameter("picassolist", TextUtils.join(",", params.names));
        }
        // Each entry becomes its String.valueOf, so a null entry becomes the text "null". The form
        // is built for any method but sent only with a POST.
        String[] form = paramList == null ? new String[0] : new String[paramList.size()];
        for (int i = 0; i < form.length; i++) {
            form[i] = String.valueOf(paramList.get(i));
        }
        boolean post = "POST".equalsIgnoreCase(method);
        // A POST always skips the cache; a GET has no body and uses the caller's cacheType.
        final BasicMApiRequest<Picasso> request = new BasicMApiRequest<>(uri.build().toString(), post ? "POST" : "GET",
                post ? new MapiFormBody(form) : null, post ? CacheType.DISABLED : cacheType, Picasso.g);
        service().exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest req, MApiResponse response) {
                // A response that finished without a Picasso result is handled like a failed one.
                if (response.result() instanceof Picasso) {
                    callback.onFinished(request, (Picasso) response.result());
                } else {
                    onRequestFailed(req, response);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest req, MApiResponse response) {
                // Uses the service's message when there is one. Otherwise a generic message
                // carries the response's status code, or -1 when there is no response. The
                // callback always receives the original request object, not req.
                SimpleMsg message = response == null ? null : response.message();
                callback.onFailed(request, message != null ? message
                        : new SimpleMsg("错误", "请求失败", 0, response == null ? -1 : response.statusCode(), ""));
            }
        });
    }
}
