package com.dianping.imagemanager.image.drawable;

import android.widget.ImageView;

public class DrawableOptions {

    /**
     * How a wrapper lays its drawable out in its bounds.
     */
    public static class WrapperOptions {
        public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

        public WrapperOptions(ImageView.ScaleType scaleType) {
            if (scaleType != null) {
                this.scaleType = scaleType;
            }
        }
    }
}
