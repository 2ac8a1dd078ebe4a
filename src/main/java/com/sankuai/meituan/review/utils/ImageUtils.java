/*
 * Reads the EXIF rotation of an image file and shrinks large bitmaps. getExifOrientation turns the
 * EXIF tag into degrees, returning 0 on any failure. downsample finds a power-of-two reduction
 * that fits the given bounds, then retries at smaller sizes when memory runs out.
 */
package com.sankuai.meituan.review.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 图片工具类
 */
public class ImageUtils {
    public static int getExifOrientation(Uri imageUri) {
        // A null Uri gives 0; otherwise only the Uri's path part is read.
        return imageUri == null ? 0 : getExifOrientation(imageUri.getPath());
    }

    /**
     * 返回图片的Exif信息旋转角度值,[0,90,180,270]
     * <p>
     * 读取失败时返回0
     *
     * @param path 图片的绝对路径
     * @return Exif 旋转角度
     */
    public static int getExifOrientation(String path) {
        int result = 0;
        try {
            String filePath = path.startsWith("file://") || path.startsWith("FILE://") ? Uri.parse(path).getPath() : path;
            ExifInterface exifInterface = new ExifInterface(filePath);
            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (!TextUtils.isEmpty(orientation)) {
                // A non-numeric tag makes parseInt throw, which the catch below turns into 0;
                // flipped or unlisted orientations also leave 0.
                switch (Integer.parseInt(orientation)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        result = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        result = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        result = 270;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * downsample Bitmap
     *
     * @param source          原始 Bitmap
     * @param targetMaxWidth  最大宽度
     * @param targetMaxHeight 最大高度
     * @return 缩小后的 Bitmap, 失败时返回原始 Bitmap
     */
    public static Bitmap downsample(Bitmap source, int targetMaxWidth, int targetMaxHeight) {
        // source must not be null, since its size is read here.
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int scale = 1;
        // Doubles the divisor until both sides fit, e.g. 4000x3000 with bounds 1024x1024 goes 2
        // (2000x1500), then 4 (1000x750), and stops at 4.
        while (sourceWidth / scale > targetMaxWidth || sourceHeight / scale > targetMaxHeight) {
            scale *= 2;
        }

        if (scale > 1) {
            Bitmap scaledBitmap = null;
            Matrix matrix = new Matrix();
            // Tries factors scale, 2x, 4x, 8x and 16x of it (five attempts), moving to the next,
            // smaller size only when creation throws OutOfMemoryError.
            for (int i = scale; i <= scale * 16; i *= 2) {
                try {
                    matrix.reset();
                    //向下压缩,压缩因子小于1
                    matrix.postScale(1F / i, 1F / i);
                    scaledBitmap = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                if (scaledBitmap != null) {
                    break;
                }
            }
            // If every attempt failed, the full-size source is returned unchanged.
            return (scaledBitmap != null ? scaledBitmap : source);
        }
        return source;
    }

}
