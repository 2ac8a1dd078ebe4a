package com.dianping.picassocontroller.vc;

/**
 * Loading of a page script into a controller.
 */
public class VcLoader {
    /** Told once the script has run: its time (ms) and whether the controller was made. */
    public interface LoadResultListener {
        void onLoadResult(long delta, boolean result);
    }
}
