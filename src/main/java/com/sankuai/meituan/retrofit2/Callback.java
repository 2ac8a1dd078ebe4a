/*
 * Receives the outcome of Call.enqueue: either a response or the throwable that failed it.
 */
package com.sankuai.meituan.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
