/*
 * A PointF that also carries a tangent angle in degrees, plus a contour index and a fraction that
 * only the copy constructor sets. PathSampler updates one instance in place, and the copy
 * constructor takes a lasting snapshot of it.
 */
package com.dianping.picassocommonmodules.views.gridview.pathlayoutmanager.keyframes;

import android.graphics.PointF;

import java.util.Locale;

public class PosTan extends PointF {

    PosTan() {
    }

    private float angle;
    public int contourIndex;
    public float fraction;

    private PosTan(int contourIndex, float x,
            float y, float angle) {
        super(x, y);
        this.angle = angle;
        this.contourIndex = contourIndex;
    }

    /**
     * Copies the origin's position and angle, so later updates to the origin leave this copy
     * unchanged.
     */
    public PosTan(PosTan origin, int contourIndex, float fraction) {
        this(contourIndex, origin.x, origin.y, origin.angle);
        this.fraction = fraction;
    }

    public void update(float x, float y, float angle) {
        this.x = x;
        this.y = y;
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "x: %f\ty: %f\tangle: %f",
                x, y, this.angle);
    }

    @Override
    public boolean equals(Object obj) {
        // A non-PosTan argument is equal only if it is this same object; for a PosTan only
        // contourIndex is compared, so two points at different positions on the same contour are
        // equal.
        if (null == obj || !(obj instanceof PosTan)) {
            return this == obj;
        }

         return this.contourIndex == ((PosTan) obj).contourIndex;
    }
}
