/*
 * Picks the camera Size closest to a wanted height and width by dropping null entries, sorting the
 * rest with SizeComparator and scoring each by its distance from the target.
 */
package com.sankuai.meituan.imagepicker.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtil {
    private static final SizeComparator sizeComparator = new SizeComparator();

    /**
     * 找到期望宽高最接近的Size
     */
    public static Camera.Size findBestSize(List<Camera.Size> sizes, int desiredHeight, int desiredWidth) {
        // Returns null for a null or empty list; note the parameter order is height, then width.
        Camera.Size bestSize = null;
        if (sizes != null && sizes.size() > 0) {
            List<Camera.Size> filterSizes = new ArrayList<Camera.Size>();
            for (Camera.Size size : sizes) {
                if (size != null) {
                    filterSizes.add(size);
                }
            }
            // Sorting by height, then width, makes ties go to the smaller size, since only a
            // strictly lower span replaces the current best.
            Collections.sort(filterSizes, sizeComparator);
            Camera.Size size = null;
            int minSpan = Integer.MAX_VALUE;
            for (Camera.Size s : filterSizes) {
                size = s;
                int width = size.width;
                int height = size.height;
                // Span adds the width and height distances: for desired height 700 and width 1200,
                // 640x480 scores 560+220=780 and 1280x720 scores 80+20=100, so 1280x720 wins.
                int span = (Math.abs(width - desiredWidth) + Math.abs(height - desiredHeight));
                // An exact match stops the scan at once.
                if (span == 0) {
                    bestSize = size;
                    break;
                } else if (span < minSpan) {
                    minSpan = span;
                    bestSize = size;
                }
            }
            if (bestSize == null) {
                bestSize = filterSizes.get(0);
            }
        }
        return bestSize;
    }

    /**
     * Orders sizes ascending by height, then by width.
     */
    private static class SizeComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareSizes((Camera.Size) object1, (Camera.Size) object2);
        }

        public int compareSizes(Camera.Size a, Camera.Size b) {
            if (a.height == b.height) {
                return a.width >= b.width ? 1 : -1;
            } else {
                return a.height >= b.height ? 1 : -1;
            }
        }
    }
}
