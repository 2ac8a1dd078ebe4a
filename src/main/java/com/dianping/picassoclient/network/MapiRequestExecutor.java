package com.dianping.picassoclient.network;

import com.dianping.apache.http.Header;
import com.dianping.apache.http.message.BasicHeader;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.BasicMapiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MapiFormBody;
import com.dianping.dataservice.mapi.MapiRequest;
import com.dianping.dataservice.mapi.MapiResponse;
import com.dianping.dataservice.mapi.MapiService;

import java.util.ArrayList;
import java.util.List;

import rx.j;

/**
 * Sends an HttpRequest2 through MapiService and turns its callback result into an HttpResponse2
 * stream.
 */
public class MapiRequestExecutor implements RequestExecutor {
    private final MapiService mapiService;

    public MapiRequestExecutor(MapiService mapiService) {
        this.mapiService = mapiService;
    }

    @Override
    public rx.d<HttpResponse2> execute(final HttpRequest2 request2) {
        // Only the picassolist and lastupdatetime body entries are sent. Other keys are dropped,
        // and a missing key is passed as null.
        MapiFormBody param = new MapiFormBody(
                "picassolist", request2.body.get("picassolist"),
                "lastupdatetime", request2.body.get("lastupdatetime")
        );
        @SuppressWarnings("unchecked") final BasicMapiRequest mapiRequest = new BasicMapiRequest(request2.url, request2.method,
                param, CacheType.NORMAL, false, null);

        // Every header is copied except User-Agent.
        List<Header> list = new ArrayList<>();
        for (String name : request2.headers.keySet()) {
            if (!"User-Agent".equals(name)) {
                list.add(new BasicHeader(name, request2.headers.get(name)));
            }
        }
        mapiRequest.setHeaders(list);


        return rx.d.a(new rx.d.a() {
            @Override
            public void call(Object o) {
                subscribe((j<? super HttpResponse2>) o);
            }

            // The request is sent from here, so nothing goes out until call runs, and each call
            // sends it again.
            public void subscribe(final j<? super HttpResponse2> subscriber) {
                mapiService.exec(mapiRequest, new RequestHandler() {
                    @Override
                    public void onRequestFailed(Request request, Response response) {
                        handleFailure((MapiRequest) request, (MapiResponse) response);
                    }

                    @Override
                    public void onRequestFinish(Request request, Response response) {
                        handleSuccess((MapiRequest) request, (MapiResponse) response);
                    }

                    // Success emits exactly one response and then completes.
                    public void handleSuccess(MapiRequest sentRequest, MapiResponse mapiResponse) {
                        subscriber.onNext(toResponse(mapiResponse));
                        subscriber.onCompleted();
                    }

                    // Failure emits no response; the error content becomes the Throwable message.
                    public void handleFailure(MapiRequest sentRequest, MapiResponse mapiResponse) {
                        subscriber.onError(new Throwable(mapiResponse.error().content()));
                    }
                });
            }
        });
    }

    /**
     * A null response gives empty data and message "". A response without an error also keeps
     * message "".
     */
    private HttpResponse2 toResponse(MapiResponse mapiResponse) {
        byte[] data = new byte[0];
        String error = "";
        if (mapiResponse != null) {
            data = mapiResponse.rawData();
            if (mapiResponse.error() != null) {
                error = mapiResponse.error().content();
            }
        }

        HttpResponse2 response = new HttpResponse2();
        response.data = data;
        response.message = error;
        return response;
    }

}
