/*
 * Picks a camera size close to the requested dimensions. Sizes whose aspect ratio is within 0.1 of
 * width/height come first, ranked by nearest height. Only sizes that also appear in supportedSizes
 * qualify, and a null sizes list falls back to supportedSizes.
 */
package com.sankuai.xm.recorder;

import android.hardware.Camera;

import java.util.List;

public class CameraSizeUtils {
    public static Camera.Size chooseOptimalSize(List<Camera.Size> sizes, List<Camera.Size> supportedSizes, int width, int height) {
        double targetRatio = (double) width / height;
        if (sizes == null) {
            sizes = supportedSizes;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Example: for 1280x720 the target ratio is about 1.778. 1920x1080 passes with a
            // height difference of 360, while 640x480 (ratio 1.333) is skipped. The strict < keeps
            // the first of equally close candidates.
            if (!(Math.abs((((double) size.width) / ((double) size.height)) - targetRatio) > 0.1d)) {
                if (Math.abs(size.height - height) < minDiff && supportedSizes.contains(size)) {
                    double diff = (double) Math.abs(size.height - height);
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }
        // no size matches the aspect ratio: pick the closest height only
        if (optimalSize == null) {
            double minHeightDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minHeightDiff && supportedSizes.contains(size)) {
                    double diff = (double) Math.abs(size.height - height);
                    optimalSize = size;
                    minHeightDiff = diff;
                }
            }
        }
        // Null when no candidate appears in supportedSizes.
        return optimalSize;
    }
}
