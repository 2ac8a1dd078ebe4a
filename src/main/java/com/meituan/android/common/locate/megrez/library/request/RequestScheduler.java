package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

/**
 * Keeps the engine running while any request is registered.
 */
public interface RequestScheduler {
    void registerRequest(BaseRequestWrapper wrapper);

    void unregisterRequest(BaseRequestWrapper wrapper);

    InertialLocation getLocation();
}
