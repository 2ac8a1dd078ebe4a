package com.sankuai.meituan.retrofit2;

import java.io.IOException;

/**
 * One HTTP request: run it now, or in the background with a callback.
 */
public interface Call<T> {
    Response<T> execute() throws IOException;

    void enqueue(Callback<T> callback);
}
