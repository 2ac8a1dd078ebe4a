/*
 * Holds the settings that Builder collects: base URL, raw call factory, converter factories,
 * call-adapter factories and interceptors. build() requires only the first two. create() returns a
 * proxy whose interface methods each run through a ServiceMethod, built once per Method and
 * cached. The lookups for call adapters and converters try factories in the order they were added,
 * and the first non-null answer wins. The fields and lookups are package-private for other classes
 * in this package.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns an annotated interface into HTTP calls: each method builds a request against the base URL,
 * sends it through the interceptors and the raw call factory, converts the body and adapts the call
 * to the method's return type.
 */
public final class Retrofit {
    final HttpUrl baseUrl;
    final RawCall.Factory callFactory;
    final List<Converter.Factory> converterFactories;
    final List<CallAdapter.Factory> adapterFactories;
    final List<Interceptor> interceptors;
    /**
     * ConcurrentHashMap lets several threads look up methods without a lock.
     */
    private final Map<Method, ServiceMethod> serviceMethods = new ConcurrentHashMap<>();

    private Retrofit(Builder builder) {
        baseUrl = builder.baseUrl;
        callFactory = builder.callFactory;
        // Copying into unmodifiable lists means later use of the builder cannot change this
        // instance.
        converterFactories = Collections.unmodifiableList(new ArrayList<>(builder.converterFactories));
        adapterFactories = Collections.unmodifiableList(new ArrayList<>(builder.adapterFactories));
        interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // Proxy can implement only interfaces, so any other class is refused up front.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // equals, hashCode and toString run on the handler itself instead of
                        // becoming HTTP calls.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        // args is null for methods without parameters, as Proxy passes it.
                        return loadServiceMethod(method).invoke(args);
                    }
                });
    }

    private ServiceMethod loadServiceMethod(Method method) {
        ServiceMethod result = serviceMethods.get(method);
        // When two threads miss at the same time, each builds one, and the one put last stays
        // cached.
        if (result == null) {
            result = new ServiceMethod(this, method);
            serviceMethods.put(method, result);
        }
        return result;
    }

    /**
     * Returns null when no factory handles the type; unlike the converter lookups, it does not
     * throw.
     */
    CallAdapter<?, ?> callAdapter(Type returnType, Annotation[] annotations) {
        for (CallAdapter.Factory factory : adapterFactories) {
            CallAdapter<?, ?> adapter = factory.get(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations) {
        // Asking for ResponseBody itself passes the raw body through unconverted, and whoever
        // receives it must close it.
        if (type == ResponseBody.class) {
            return new Converter<ResponseBody, ResponseBody>() {
                @Override
                public ResponseBody convert(ResponseBody value) {
                    return value;
                }
            };
        }
        // For Void the body is closed and discarded, giving null.
        if (type == Void.class) {
            return new Converter<ResponseBody, Void>() {
                @Override
                public Void convert(ResponseBody value) {
                    value.close();
                    return null;
                }
            };
        }
        // Order decides: a factory added first that accepts a type hides every later factory for
        // that type.
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Could not locate ResponseBody converter for " + type);
    }

    @SuppressWarnings("unchecked")
    Converter<Object, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations) {
        // Only a plain Class that is RequestBody or a subclass passes through as is; parameterized
        // types go to the factories.
        if (type instanceof Class && RequestBody.class.isAssignableFrom((Class<?>) type)) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    return (RequestBody) value;
                }
            };
        }
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter =
                    factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, this);
            if (converter != null) {
                // The factory's converter is cast to take Object, so a value of the wrong type
                // fails only when converted.
                return (Converter<Object, RequestBody>) converter;
            }
        }
        throw new IllegalArgumentException("Could not locate RequestBody converter for " + type);
    }

    public static final class Builder {
        private HttpUrl baseUrl;
        private RawCall.Factory callFactory;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> adapterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();

        /**
         * The text must parse as an http(s) URL; the offending text is echoed in the exception.
         */
        public Builder baseUrl(String baseUrl) {
            HttpUrl url = HttpUrl.parse(baseUrl);
            if (url == null) {
                throw new IllegalArgumentException("Illegal URL: " + baseUrl);
            }
            this.baseUrl = url;
            return this;
        }

        public Builder callFactory(RawCall.Factory factory) {
            // Null arguments to the builder fail at once rather than at build or call time.
            if (factory == null) throw new NullPointerException("factory == null");
            this.callFactory = factory;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            if (factory == null) throw new NullPointerException("factory == null");
            converterFactories.add(factory);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            if (factory == null) throw new NullPointerException("factory == null");
            adapterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor == null) throw new NullPointerException("interceptor == null");
            interceptors.add(interceptor);
            return this;
        }

        /**
         * Converter and adapter factories may be left empty. Then only ResponseBody and Void
         * responses convert, and other types throw when looked up.
         */
        public Retrofit build() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            if (callFactory == null) {
                throw new IllegalStateException("Call factory required.");
            }
            return new Retrofit(this);
        }
    }
}
