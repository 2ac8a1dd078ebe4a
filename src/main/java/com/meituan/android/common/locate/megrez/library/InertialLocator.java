package com.meituan.android.common.locate.megrez.library;

import com.meituan.android.common.locate.megrez.library.request.InertialLocationListener;
import com.meituan.android.common.locate.megrez.library.request.RequestManager;

/**
 * Entry of the inertial library: requests of dead-reckoned positions.
 */
public class InertialLocator {
    private static volatile InertialLocator instance;
    private final RequestManager requestManager = new RequestManager();

    public static InertialLocator getInstance() {
        if (instance == null) {
            synchronized (InertialLocator.class) {
                if (instance == null) {
                    instance = new InertialLocator();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called on a thread with a Looper; the listener is called back on it.
     */
    public void requestUpdates(RequestConfig config, InertialLocationListener listener) {
        requestManager.addRequest(config, listener);
    }

    public int removeUpdates(InertialLocationListener listener) {
        return requestManager.removeRequests(listener);
    }
}
