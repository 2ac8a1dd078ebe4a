/*
 * Forwards HTTP requests to a delegate HttpScheduler held in the static field target, through one
 * lazily created shared instance. When no delegate is set, the request is logged and dropped. Any
 * Exception thrown by the delegate is logged and not rethrown.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.log.LogUtil;
import com.sankuai.xm.network.HttpRequest;
import com.sankuai.xm.network.HttpScheduler;

/**
 * @hide
 */
public class HttpSchedulerWrapper implements HttpScheduler {
    private static HttpSchedulerWrapper instance = null;

    /**
     * Double-checked locking, so threads that both see null create only one instance.
     */
    public static HttpSchedulerWrapper getInstance() {
        if (instance == null) {
            synchronized (HttpSchedulerWrapper.class) {
                if (instance == null) {
                    instance = new HttpSchedulerWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile so that a delegate set on one thread is visible to request threads. Each call reads
     * it once into a local before the null check.
     */
    static volatile HttpScheduler target = null;

    private HttpScheduler getTarget() {
        return target;
    }

    @Override
    public void executeRequest(HttpRequest httpRequest) {
        try {
            HttpScheduler httpScheduler = getTarget();
            if (null == httpScheduler) {
                LogUtil.log("HttpSchedulerWrapper::executeRequest sTarget null");
            } else {
                httpScheduler.executeRequest(httpRequest);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "HttpSchedulerWrapper");
        }
    }

    @Override
    public void postRequest(HttpRequest request) {
        try {
            HttpScheduler httpScheduler = getTarget();
            if (null == httpScheduler) {
                LogUtil.log("HttpSchedulerWrapper::postRequest sTarget null");
            } else {
                httpScheduler.postRequest(request);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "HttpSchedulerWrapper");
        }
    }
}
