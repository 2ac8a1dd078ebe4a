/*
 * Supplies Gson-backed converters in both directions. Each factory method looks up the Gson
 * TypeAdapter for the requested type once, and the returned converter reuses it on every call.
 * Response bodies are decoded as UTF-8 whatever their content type. Request values are serialized
 * to UTF-8 JSON bytes labelled with a JSON content type.
 */
package com.sankuai.meituan.retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Reads response bodies as JSON and writes @Body parameters as JSON, with Gson.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // The charset is fixed to UTF-8 and the body's content type is not consulted.
                    JsonReader reader = gson.newJsonReader(new InputStreamReader(value.source(), "UTF-8"));
                    return adapter.read(reader);
                } finally {
                    // Closing in finally releases the body even when parsing fails, which matters
                    // because ServiceCall does not close a body it handed to a converter.
                    value.close();
                }
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                JsonWriter writer = gson.newJsonWriter(new OutputStreamWriter(out, "UTF-8"));
                adapter.write(writer, value);
                // Closing the writer flushes the OutputStreamWriter's buffer into out. Reading out
                // before this would miss the buffered bytes.
                writer.close();
                return RequestBodyBuilder.build(out.toByteArray(), "application/json; charset=UTF-8");
            }
        };
    }
}
