/*
 * Builds a file-upload call: the FileInput entries, together with the inherited url, tag, params,
 * headers and id, go to PostFileRequest, whose build gives the RequestCall.
 */
package com.calmeren.mtzp.utils.okhttputils.builder;

import com.calmeren.mtzp.utils.okhttputils.request.PostFileRequest;
import com.calmeren.mtzp.utils.okhttputils.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostFileBuilder extends RequestBuilder<PostFileBuilder> {
    /**
     * Starts empty rather than null, so the request always receives a list.
     */
    private List<FileInput> files = new ArrayList<FileInput>();

    @Override
    public RequestCall build() {
        return new PostFileRequest(url, tag, params, headers, files, id).build();
    }

    /**
     * Pairs a form field key and an upload file name with a file on disk. toString produces a
     * readable form for logs.
     */
    public static class FileInput {
        public String key;
        public String fileName;
        public File file;

        @Override
        public String toString() {
            return "FileInput{" +
                    "key='" + key + '\'' +
                    ", filename='" + fileName + '\'' +
                    ", file=" + file +
                    '}';
        }
    }
}
