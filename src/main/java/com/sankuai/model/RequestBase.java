/*
 * The constructor copies Gson, account, API and HttpClient from the subclass's RequestFactory
 * once. load picks the local copy or the network by Origin; on the network path handleResponse
 * checks the status, parses the body and passes it through parseElement, convert,
 * convertDataElement and convertElement to Gson. execute adds delivery: setResult keeps the value
 * getResult returns, then deliver runs. The hooks default to null, false or empty bodies, so a
 * subclass overrides only the steps it needs.
 */
package com.sankuai.model;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Base of the JSON requests: builds the http request, sends it with the factory's HttpClient and
 * converts the "data" element of the answer into T with the factory's Gson.
 */
public abstract class RequestBase<T> implements Request<T> {

    protected final Gson gson;
    protected final AccountProvider accountProvider;
    protected final ApiProvider apiProvider;
    protected final HttpClient httpClient;
    private T result;

    protected RequestBase() {
        // createRequestFactory runs inside this constructor, before the subclass's own field
        // initializers, so an override must not read subclass fields.
        RequestFactory factory = createRequestFactory();
        // A factory without a GsonProvider gets a default Gson.
        gson = factory.getGsonProvider() != null ? factory.getGsonProvider().get() : new Gson();
        accountProvider = factory.getAccountProvider();
        apiProvider = factory.getApiProvider();
        httpClient = factory.getHttpClient();
    }

    protected abstract RequestFactory createRequestFactory();

    protected String getUrl() {
        return null;
    }

    public abstract HttpUriRequest getHttpUriRequest();

    @Override
    public HttpUriRequest createHttpRequest() {
        return getHttpUriRequest();
    }

    protected T local() throws IOException {
        return null;
    }

    protected void store(T data) {
    }

    public Uri getDataUri() {
        return null;
    }

    public boolean isLocalValid() {
        return false;
    }

    /** Data that needs no http call; null lets load go to the network. */
    protected T fetchData() throws IOException {
        return null;
    }

    protected void deliver(T data) {
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Uri getUri() {
        return getDataUri();
    }

    @Override
    public T load(Origin origin) throws IOException {
        // LOCAL reads the local copy unconditionally, and UNSPECIFIED does so only while
        // isLocalValid is true. With the defaults, LOCAL yields null and UNSPECIFIED goes to the
        // network.
        if (origin == Origin.LOCAL || (origin == Origin.UNSPECIFIED && isLocalValid())) {
            return local();
        }
        T data = fetchData();
        if (data == null) {
            data = handleResponse(httpClient.execute(createHttpRequest()));
        }
        // Only fetched data, whether from fetchData or the network, reaches store; a local read is
        // never stored back.
        store(data);
        return data;
    }

    public T execute(Origin origin) throws IOException {
        T data = load(origin);
        deliverResult(data);
        return data;
    }

    @Override
    public void deliverResult(T data) {
        setResult(data);
        deliver(data);
    }

    @Override
    public void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    @Override
    public T handleResponse(HttpResponse response) throws IOException {
        int status = response.getStatusLine().getStatusCode();
        // The body is read before the status check. Any status of 300 or more, e.g. 304 or 404,
        // then throws HttpResponseException with the reason phrase.
        String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
        if (status >= 300) {
            throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
        }
        // Runtime failures from parsing or from conversion inside parseElement, such as a JSON
        // syntax error, become IOException with the cause kept.
        try {
            return parseElement(new JsonParser().parse(body == null ? "" : body));
        } catch (RuntimeException e) {
            throw new IOException("Bad response: " + e.getMessage(), e);
        }
    }

    @Override
    public T parseElement(JsonElement element) throws IOException {
        return convert(element);
    }

    protected String dataElementName() {
        return "data";
    }

    /** The named data element becomes T; an "error" element becomes an exception. */
    public T convert(JsonElement element) throws IOException {
        // A root holding both the data key and "error" yields the data. A non-object root, a root
        // with neither key, or a non-object "error" ends in the generic IOException.
        if (element.isJsonObject()) {
            JsonObject root = element.getAsJsonObject();
            if (root.has(dataElementName())) {
                return convertDataElement(root.get(dataElementName()));
            }
            if (root.has("error")) {
                convertErrorElement(root.get("error"));
            }
        }
        throw new IOException("Fail to get data");
    }

    protected T convertDataElement(JsonElement element) {
        return convertElement(element);
    }

    /** A server error is an HttpResponseException with its code and message. */
    protected void convertErrorElement(JsonElement element) throws IOException {
        if (element != null && element.isJsonObject()) {
            JsonObject error = element.getAsJsonObject();
            // A missing code becomes 0 and a missing message becomes empty; e.g.
            // {"code":401,"message":"locked"} throws HttpResponseException(401, "locked").
            int code = error.has("code") ? error.get("code").getAsInt() : 0;
            String message = error.has("message") ? error.get("message").getAsString() : "";
            throw new HttpResponseException(code, message);
        }
    }

    protected T convertElement(JsonElement element) {
        return gson.fromJson(element, resultType());
    }

    /**
     * Walks up from the concrete class, skipping raw classes and parameterizations whose first
     * argument is still a type variable. For example, C extends B<Deal> where B<X> extends
     * RequestBase<X> resolves to Deal. A hierarchy that never binds the argument reaches null and
     * fails with NullPointerException.
     */
    private Type resultType() {
        Type type = getClass().getGenericSuperclass();
        while (type instanceof Class || (type instanceof ParameterizedType
                && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof TypeVariable)) {
            Class<?> raw = (Class<?>) (type instanceof Class ? type : ((ParameterizedType) type).getRawType());
            type = raw.getGenericSuperclass();
        }
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
