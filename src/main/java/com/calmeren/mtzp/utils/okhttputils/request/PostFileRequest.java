/*
 * The multipart POST form of OkHttpRequest, built from the plain params and the file entries
 * PostFileBuilder collects; buildRequest posts the body to url.
 */
package com.calmeren.mtzp.utils.okhttputils.request;

import com.calmeren.mtzp.utils.okhttputils.builder.PostFileBuilder;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POSTs the params and files as multipart/form-data. */
public class PostFileRequest extends OkHttpRequest {
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private final List<PostFileBuilder.FileInput> files;

    public PostFileRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           List<PostFileBuilder.FileInput> files, int id) {
        super(url, tag, params, headers, id);
        this.files = files;
    }

    @Override
    protected RequestBody buildRequestBody() {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Text fields come before file parts, in the params map's order.
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        // files must not be null, unlike params. With no params and an empty list,
        // MultipartBody.Builder.build throws, because it needs at least one part.
        for (PostFileBuilder.FileInput file : files) {
            // Each part uses key as its field name and fileName as its filename, typed
            // application/octet-stream whatever the file holds; the file is read when the body is
            // written.
            multipart.addFormDataPart(file.key, file.fileName, RequestBody.create(STREAM, file.file));
        }
        return multipart.build();
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        return builder.url(url).post(body).build();
    }
}
