/*
 * Adapts a generic HttpRequest into an MApi form request and exposes its outcome as an RxJava
 * Observable. The MApi request is built once per execute call, while each subscription sends it
 * through the MApiService again and maps the callback's response into an HttpResponse. Success
 * emits one item and completes; failure ends the stream with an error carrying the response
 * message.
 */
package com.dianping.picassoclient.network;

import com.dianping.apache.http.Header;
import com.dianping.apache.http.message.BasicHeader;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MapiFormBody;
import com.dianping.dataservice.mapi.MapiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends an HttpRequest through MapiService and turns its callback result into an HttpResponse
 * stream.
 */
public class MapiRequestExecutor implements RequestExecutor {
    private final MApiService mapiService;

    public MapiRequestExecutor(MApiService mapiService) {
        this.mapiService = mapiService;
    }

    @Override
    public Observable<HttpResponse> execute(final HttpRequest request2) {
        // Only the picassolist and lastupdatetime body entries are sent; any other body keys are
        // dropped, and a missing key passes null as its value.
        MapiFormBody param = new MapiFormBody(
                "picassolist", request2.body.get("picassolist"),
                "lastupdatetime", request2.body.get("lastupdatetime")
        );
        @SuppressWarnings("unchecked") final BasicMApiRequest mapiRequest = new BasicMApiRequest(request2.url, request2.method,
                param, CacheType.NORMAL, null);

        List<Header> list = new ArrayList<>();
        // Every header except User-Agent is copied, with the name matched case-sensitively.
        for (String name : request2.headers.keySet()) {
            if (!"User-Agent".equals(name)) {
                list.add(new BasicHeader(name, request2.headers.get(name)));
            }
        }
        mapiRequest.setHeaders(list);


        // The raw OnSubscribe hands its untyped argument to subscribe, which casts it to a
        // subscriber of HttpResponse items.
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber<? super HttpResponse>) o);
            }

            public void subscribe(final Subscriber<? super HttpResponse> subscriber) {
                mapiService.exec(mapiRequest, new RequestHandler() {
                    @Override
                    public void onRequestFailed(Request request, Response response) {
                        handleFailure((MapiRequest) request, (MApiResponse) response);
                    }

                    @Override
                    public void onRequestFinish(Request request, Response response) {
                        handleSuccess((MapiRequest) request, (MApiResponse) response);
                    }

                    public void handleSuccess(MapiRequest sentRequest, MApiResponse mapiResponse) {
                        subscriber.onNext(toResponse(mapiResponse));
                        subscriber.onCompleted();
                    }

                    public void handleFailure(MapiRequest sentRequest, MApiResponse mapiResponse) {
                        // The error carries only the message text; response data is not passed on,
                        // and a null response gives an empty message.
                        subscriber.onError(new Throwable(toResponse(mapiResponse).message));
                    }
                });
            }
        });
    }

    /**
     * A null response yields empty data and an empty message; a response with no message object
     * keeps its raw data but gets an empty message.
     */
    private HttpResponse toResponse(MApiResponse mapiResponse) {
        byte[] data = new byte[0];
        String error = "";
        if (mapiResponse != null) {
            data = mapiResponse.rawData();
            if (mapiResponse.message() != null) {
                error = mapiResponse.message().content();
            }
        }

        HttpResponse response = new HttpResponse();
        response.data = data;
        response.message = error;
        return response;
    }

}
