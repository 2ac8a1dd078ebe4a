/*
 * Samples an Android Path into evenly spaced points, so that later lookups by fraction are array
 * reads and need no path measuring. The constructor walks each contour with PathMeasure. It stores
 * x, y and the tangent angle in parallel arrays and tracks the largest x and y seen. getPosTan
 * maps a fraction in [0, 1) to a sample index and writes that sample into one shared PosTan, so
 * each call overwrites the object returned by the previous call.
 */
package com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager.keyframes;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.FloatRange;

public class PathSampler {

    private float maxX, maxY;
    private float[] xs, ys, angles;
    /**
     * Single result object reused by every getPosTan call; a caller that needs to keep a value
     * must copy it, for example with the PosTan copy constructor.
     */
    private final PosTan posTan;
    private int sampleCount;

    public PathSampler(Path path) {
        sample(path);
        posTan = new PosTan();
    }

    private void sample(Path path) {
        // Throws NullPointerException for a null or empty path, so construction fails before
        // posTan is assigned.
        if (null == path || path.isEmpty()) {
            throw new NullPointerException("path is empty!");
        }
        PathMeasure pathMeasure = new PathMeasure(path, false);
        xs = new float[0];
        ys = new float[0];
        angles = new float[0];

        do {
            float[] poset = new float[2];
            float[] posan = new float[2];
            float[] posX, posY, sampleAngles;
            float length = pathMeasure.getLength();
            // One sample every half unit of length plus the end point: a contour of length 10
            // gives 21 samples at distances 0, 0.5, ..., 10.
            int perSampleCount = (int) (length / 0.5f) + 1;
            posX = new float[perSampleCount];
            posY = new float[perSampleCount];
            sampleAngles = new float[perSampleCount];
            for (int i = 0; i < perSampleCount; i++) {
                pathMeasure.getPosTan(i * length / (perSampleCount - 1), poset, posan);
                if (poset[0] > maxX) {
                    maxX = poset[0];
                }
                if (poset[1] > maxY) {
                    maxY = poset[1];
                }
                posX[i] = poset[0];
                posY[i] = poset[1];
                // atan2 of the tangent vector gives -180 to 180 degrees, and normalizeAngle moves
                // this into 0 to 360.
                sampleAngles[i] = normalizeAngle((float) (Math.atan2(posan[1], posan[0]) * 180 / Math.PI));
            }
            // Each contour's samples are appended after those of earlier contours, so indices run
            // through the contours in PathMeasure order.
            sampleCount += perSampleCount;
            // 拼接xs
            float[] temp = new float[xs.length + posX.length];
            System.arraycopy(xs, 0, temp, 0, xs.length);
            System.arraycopy(posX, 0, temp, xs.length, posX.length);
            xs = temp;
            temp = new float[ys.length + posY.length];
            System.arraycopy(ys, 0, temp, 0, ys.length);
            System.arraycopy(posY, 0, temp, ys.length, posY.length);
            ys = temp;
            temp = new float[angles.length + sampleAngles.length];
            System.arraycopy(angles, 0, temp, 0, angles.length);
            System.arraycopy(sampleAngles, 0, temp, angles.length, sampleAngles.length);
            angles = temp;
        } while (pathMeasure.nextContour());
    }

    /**
     * Example: -90 becomes 270.
     */
    private float normalizeAngle(float angle) {
        if (angle < 0) {
            angle += 360f;
        }
        if (angle > 360) {
            angle = angle % 360f;
        }
        return angle;
    }

    public int getMaxX() {
        return (int) maxX;
    }

    public int getMaxY() {
        return (int) maxY;
    }

    public PosTan getPosTan(@FloatRange float fraction) {
        if (fraction >= 1 || fraction < 0) {
            return null;
        }
        // Truncation picks the sample at or before the fraction, so with 21 samples 0.5 maps to
        // index 10; a fraction of 1 is rejected above because it would index one past the end.
        int index = (int) (sampleCount * fraction);
        posTan.update(xs[index], ys[index], angles[index]);
        return posTan;
    }

    /**
     * @return 采样点总数的一半
     */
    public int getPointCount() {
        // Integer division, so 21 samples give 10.
        return sampleCount / 2;
    }
}
