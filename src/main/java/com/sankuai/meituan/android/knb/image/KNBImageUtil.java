package com.sankuai.meituan.android.knb.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Image helpers of the bridge's image calls.
 */
public final class KNBImageUtil {

    private KNBImageUtil() {
    }

    /**
     * The file decoded at width x height. options holds the file's size (a bounds-only decode) and is
     * left as it is; the file is read subsampled as far as the size allows, then scaled. Null if it
     * can't be decoded.
     */
    public static Bitmap createBitmap(int width, int height, BitmapFactory.Options options, File file) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // options keeps the file's own size for the caller
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
            if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
                return bitmap;
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The rotation that turns the image upright by its EXIF orientation, or null if it needs none
     * or the EXIF can't be read.
     */
    public static Matrix scaleByExifInterface(File file) {
        int degree;
        try {
            switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    return null;
            }
        } catch (IOException e) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return matrix;
    }
}
