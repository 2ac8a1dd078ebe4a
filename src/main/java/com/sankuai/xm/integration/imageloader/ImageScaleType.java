package com.sankuai.xm.integration.imageloader;

import android.widget.ImageView;

/**
 * How a loaded image fits its view (the ImageView scale types).
 */
public enum ImageScaleType {
    FIT_CENTER(ImageView.ScaleType.FIT_CENTER),
    CENTER_CROP(ImageView.ScaleType.CENTER_CROP),
    CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE),
    FIT_XY(ImageView.ScaleType.FIT_XY),
    FIT_START(ImageView.ScaleType.FIT_START),
    FIT_END(ImageView.ScaleType.FIT_END),
    CENTER(ImageView.ScaleType.CENTER),
    MATRIX(ImageView.ScaleType.MATRIX);

    private final ImageView.ScaleType scaleType;

    ImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ImageView.ScaleType toScaleType() {
        return scaleType;
    }

    /**
     * The index of the type matching a view's scale type; defaultIndex for none.
     */
    public static int fromScaleType(ImageView.ScaleType type, int defaultIndex) {
        for (ImageScaleType t : values()) {
            if (t.scaleType == type) {
                return t.ordinal();
            }
        }
        return defaultIndex;
    }
}
