/*
 * Reads an interface method's annotations once into a reusable description, then on each
 * invocation turns the arguments into a Request and wraps it in a ServiceCall. The constructor
 * takes the verb, path, fixed headers and form flag from the method annotations. It finds a
 * request body converter for each @Body parameter and chooses a call adapter, plus the response
 * converter that matches the adapter's response type. invoke calls toRequest, which matches
 * arguments to parameterAnnotations by index, then passes the new ServiceCall to the adapter, and
 * adapt's result is what the interface method returns.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One interface method, read once: how its arguments become a request, and how the response comes
 * back as its return type.
 */
final class ServiceMethod {
    private final Retrofit retrofit;
    private final Method method;
    private final String httpMethod;
    private final String relativeUrl;
    private final String[] headers;
    private final boolean formEncoded;
    private final Annotation[][] parameterAnnotations;
    private final Converter<Object, RequestBody>[] bodyConverters;
    private final CallAdapter<Object, Object> callAdapter;
    private final Converter<ResponseBody, ?> responseConverter;

    @SuppressWarnings("unchecked")
    ServiceMethod(Retrofit retrofit, Method method) {
        this.retrofit = retrofit;
        this.method = method;
        String verb = null;
        String path = null;
        // Defaults to an empty array, so toRequest can loop over it without a null check.
        String[] fixedHeaders = new String[0];
        boolean form = false;
        // If both @GET and @POST are present, whichever comes later in this array sets the verb
        // and path.
        for (Annotation a : method.getAnnotations()) {
            if (a instanceof GET) {
                verb = "GET";
                path = ((GET) a).value();
            } else if (a instanceof POST) {
                verb = "POST";
                path = ((POST) a).value();
            } else if (a instanceof Headers) {
                fixedHeaders = ((Headers) a).value();
            } else if (a instanceof FormUrlEncoded) {
                form = true;
            }
        }
        if (verb == null) {
            throw error("HTTP method annotation is required (e.g., @GET, @POST).");
        }
        httpMethod = verb;
        // relativeUrl may be null or empty here. toRequest rejects that only when no @Url argument
        // supplies a URL.
        relativeUrl = path;
        headers = fixedHeaders;
        formEncoded = form;
        parameterAnnotations = method.getParameterAnnotations();
        Type[] parameterTypes = method.getGenericParameterTypes();
        // Indexed like the parameters. Slots for parameters without @Body stay null and are read
        // only for @Body arguments.
        bodyConverters = new Converter[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            for (Annotation a : parameterAnnotations[i]) {
                if (a instanceof Body) {
                    bodyConverters[i] = retrofit.requestBodyConverter(parameterTypes[i],
                            parameterAnnotations[i], method.getAnnotations());
                }
            }
        }

        Type returnType = method.getGenericReturnType();
        CallAdapter<?, ?> adapter;
        // A Call<X> return type needs no adapter factory. The inline adapter returns the
        // ServiceCall itself and reports X, obtained through getParameterUpperBound, as the
        // response type.
        if (returnType instanceof ParameterizedType && ((ParameterizedType) returnType).getRawType() == Call.class) {
            final Type responseType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) returnType);
            adapter = new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public Object adapt(Call<Object> call) {
                    return call;
                }
            };
        } else {
            adapter = retrofit.callAdapter(returnType, method.getAnnotations());
        }
        // A null adapter is reported as an error that names the method.
        if (adapter == null) {
            throw error("Unable to create call adapter for " + returnType);
        }
        callAdapter = (CallAdapter<Object, Object>) adapter;
        // The response converter is chosen for the adapter's response type, not the declared
        // return type. For Observable<User> adapted by the RxJava factory, it is looked up for
        // User.
        responseConverter = retrofit.responseBodyConverter(callAdapter.responseType(), method.getAnnotations());
    }

    /**
     * Appends Class.method so the message points at the interface method. It returns the exception
     * instead of throwing it, so callers write throw error(...).
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + "\n    for method "
                + method.getDeclaringClass().getSimpleName() + "." + method.getName());
    }

    Object invoke(Object[] args) throws IOException {
        // A null args array is treated as no arguments.
        Request request = toRequest(args == null ? new Object[0] : args);
        // Every invocation builds a fresh Request and a new ServiceCall, so calls never share
        // request state.
        return callAdapter.adapt(new ServiceCall<>(retrofit, request, responseConverter));
    }

    private Request toRequest(Object[] args) throws IOException {
        String url = relativeUrl;
        StringBuilder query = new StringBuilder();
        StringBuilder formBody = new StringBuilder();
        RequestBody body = null;
        // Arguments are applied in parameter order. A @Path replaces its placeholder in whatever
        // url holds at that moment, and a @Url argument sets url outright.
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            for (Annotation a : parameterAnnotations[i]) {
                if (a instanceof Url) {
                    url = String.valueOf(value);
                } else if (a instanceof Path) {
                    Path p = (Path) a;
                    if (value == null) {
                        throw error("Path parameter \"" + p.value() + "\" value must not be null.");
                    }
                    // URLEncoder turns a space into '+', which would stay a literal plus in a
                    // path, so plus signs become %20: "a b" becomes a+b and then a%20b. Every
                    // occurrence of {name} is replaced.
                    url = url.replace("{" + p.value() + "}", encode(String.valueOf(value), p.encoded()).replace("+", "%20"));
                } else if (a instanceof Query) {
                    append(query, ((Query) a).value(), value, ((Query) a).encoded());
                } else if (a instanceof QueryMap) {
                    appendAll(query, (Map<?, ?>) value, ((QueryMap) a).encoded());
                } else if (a instanceof Field) {
                    append(formBody, ((Field) a).value(), value, ((Field) a).encoded());
                } else if (a instanceof FieldMap) {
                    appendAll(formBody, (Map<?, ?>) value, ((FieldMap) a).encoded());
                } else if (a instanceof Body) {
                    if (value == null) {
                        throw error("Body parameter value must not be null.");
                    }
                    body = bodyConverters[i].convert(value);
                }
            }
        }
        // Checked after the loop because a @Url argument can supply the URL that the annotation
        // left empty.
        if (url == null || url.isEmpty()) {
            throw error("Missing either @" + httpMethod + " URL or @Url parameter.");
        }
        HttpUrl resolved = retrofit.baseUrl.resolve(url);
        if (resolved == null) {
            throw error("Malformed URL. Base: " + retrofit.baseUrl + ", Relative: " + url);
        }
        String fullUrl = resolved.toString();
        // Query pairs are appended to the resolved URL, joined with & when it already has a '?'.
        // For example, "search?v=1" with q=x ends in search?v=1&q=x.
        if (query.length() > 0) {
            fullUrl += (fullUrl.indexOf('?') < 0 ? "?" : "&") + query;
        }
        Request.Builder builder = new Request.Builder().url(fullUrl).method(httpMethod);
        for (String header : headers) {
            // colon <= 0 rejects a value with no colon and one that starts with a colon, which
            // would have an empty name. "Accept: text/html" splits into Accept and text/html after
            // trimming.
            int colon = header.indexOf(':');
            if (colon <= 0) {
                throw error("@Headers value must be in the form \"Name: Value\". Found: \"" + header + "\"");
            }
            builder.addHeader(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
        }
        // With @FormUrlEncoded, the collected fields replace any @Body value. If no field had a
        // non-null value, the body is zero bytes.
        if (formEncoded) {
            body = RequestBodyBuilder.build(formBody.toString().getBytes("UTF-8"),
                    "application/x-www-form-urlencoded");
        }
        return builder.body(body).build();
    }

    private static void appendAll(StringBuilder out, Map<?, ?> values, boolean encoded) throws UnsupportedEncodingException {
        // A null map is rejected, while null values inside it are skipped by append.
        if (values == null) {
            throw new IllegalArgumentException("Map was null.");
        }
        for (Map.Entry<?, ?> e : values.entrySet()) {
            append(out, String.valueOf(e.getKey()), e.getValue(), encoded);
        }
    }

    private static void append(StringBuilder out, String name, Object value, boolean encoded)
            throws UnsupportedEncodingException {
        // A null value drops the whole pair, name included.
        if (value == null) {
            return;
        }
        // The & separator goes in only when something precedes it, so the first pair has none: a=1
        // and then b=2 give a=1&b=2.
        if (out.length() > 0) {
            out.append('&');
        }
        out.append(encode(name, encoded)).append('=').append(encode(String.valueOf(value), encoded));
    }

    private static String encode(String s, boolean encoded) throws UnsupportedEncodingException {
        // encoded=true passes the text through unchanged. Otherwise UTF-8 form encoding applies,
        // so "a&b" becomes a%26b.
        return encoded ? s : URLEncoder.encode(s, "UTF-8");
    }
}
