/*
 * Holds the process-wide map of local parameters that PicassoEventModel passes to its log sender.
 * PicassoStatisAdapter sets the map, and it must do so before any event model is built.
 */
package com.dianping.ditingpicasso;

import com.dianping.diting.PageCollector;

import java.util.HashMap;

public class PicassoLocalParams {

    private HashMap localParams;
    private static PicassoLocalParams instance;

    /**
     * A lazy singleton; each setLocalParams call replaces the stored map rather than merging into
     * it.
     */
    public static PicassoLocalParams getInstance() {
        if (instance == null) {
            synchronized (PageCollector.class) {
                if (instance == null) {
                    instance = new PicassoLocalParams();
                }
            }
        }
        return instance;
    }

    private PicassoLocalParams() {
    }

    public void setLocalParams(HashMap localParams) {
        this.localParams = localParams;
    }

    public HashMap getLocalParams() {
        if (localParams == null) {
            // Thrown until setLocalParams has been called with a non-null map.
            throw (new IllegalArgumentException("PBLocalParmInit not init"));
        }
        return localParams;
    }
}
