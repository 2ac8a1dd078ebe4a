package com.dianping.animated.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * One frame of a WebP image: its bitstream wrapped as a WebP file of its own and decoded by the
 * platform decoder.
 */
public class WebPFrame {
    private final byte[] file;
    private final int xOffset;
    private final int yOffset;
    private final int width;
    private final int height;

    WebPFrame(byte[] file, int xOffset, int yOffset, int width, int height) {
        this.file = file;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the frame at the top left of the bitmap, scaled to width x height.
     */
    public void renderFrame(int width, int height, Bitmap bitmap) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeByteArray(file, 0, file.length, opts);
        if (decoded == null) {
            throw new IllegalStateException("undecodable WebP frame");
        }
        new Canvas(bitmap).drawBitmap(decoded, null, new Rect(0, 0, width, height), null);
        decoded.recycle();
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void dispose() {
    }
}
