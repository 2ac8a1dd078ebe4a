package com.meituan.android.yoda.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pictures of the face detector's output.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * The detector writes its captured faces one after another as RGB pictures of the frame's size
     * (3 bytes a pixel). Null when the buffer holds none.
     */
    public static Bitmap[] decodeFaceBitmaps(byte[] faces, int width, int height) {
        int size = width * height * 3;
        if (faces == null || size <= 0 || faces.length < size) {
            return null;
        }
        Bitmap[] bitmaps = new Bitmap[faces.length / size];
        int[] pixels = new int[width * height];
        for (int n = 0; n < bitmaps.length; n++) {
            int offset = n * size;
            for (int i = 0; i < pixels.length; i++) {
                int p = offset + i * 3;
                pixels[i] = Color.rgb(faces[p] & 0xFF, faces[p + 1] & 0xFF, faces[p + 2] & 0xFF);
            }
            bitmaps[n] = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmaps;
    }
}
