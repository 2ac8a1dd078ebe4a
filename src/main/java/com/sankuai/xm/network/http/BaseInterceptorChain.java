/*
 * Runs a request through a list of interceptors in order, handing each the chain itself; once
 * index passes the last one, the subclass's createResponse supplies the response, which is also
 * kept in the response field.
 */
package com.sankuai.xm.network.http;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseInterceptorChain implements HttpInterceptor.InterceptorChain{
    protected HttpResponse response;
    protected List<HttpInterceptor> interceptors = new ArrayList<>();
    protected HttpRequest request = new HttpRequest();
    private int index = 0;

    public HttpResponse execute(){
        return proceed(request);
    }

    /**
     * The index is never reset, so one chain instance walks its list once. A null entry ends the
     * walk with a null result and leaves index unchanged.
     */
    public HttpResponse proceed(HttpRequest request) {
        if( index >= interceptors.size() )
        {
            response = createResponse();
            return response;
        }
        HttpInterceptor interceptor = interceptors.get(index);
        if( interceptor != null )
        {
            ++index;
            return interceptor.intercept( this );
        }
        return null;
    }

    public abstract HttpResponse createResponse();
}
