package com.meituan.android.common.locate.megrez.library;

/**
 * Where the inertial library reports what goes wrong.
 */
public class LogInfoProvider {
    public interface ErrorCallback {
        void onError(String errMsg);
    }
}
