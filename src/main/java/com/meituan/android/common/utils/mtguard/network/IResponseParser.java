package com.meituan.android.common.utils.mtguard.network;

/** Reads a guard server's answer. */
public interface IResponseParser {
    void onResponse(int code, String body);

    void onError(Throwable error);
}
