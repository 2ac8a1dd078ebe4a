/*
 * Writes a bitmap as a JPEG into a "meituan" folder under the shared Pictures directory, then asks
 * the media scanner to index the new file. Feedback is given by toast only when the context passed
 * in is an Activity; with any other context the save gives no feedback.
 */
package com.meituan.android.myfriends.feed.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.meituan.android.myfriends.common.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 图片保存工具
 */
public class ImageSaveUtils {
    /**
     * Computed once at class load from the public Pictures directory; saveBitmap creates the
     * folder on demand.
     */
    private static final String albumPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath() + File.separator + "meituan";

    /**
     * 保存bitmap到本地
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        if (isExternalStorageMounted()) {
            // The name is "meituan_", then the current time in milliseconds as lowercase hex, then
            // ".jpg"; a time of 255 ms would give meituan_ff.jpg.
            String fileName = String.format("%s_%s%s", "meituan", Long.toHexString(new Date().getTime()), ".jpg");
            File dirFile = new File(albumPath);
            if (!dirFile.exists()) {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "meituan");
                file.mkdirs();
            }
            File myCaptureFile = new File(dirFile, fileName);
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(myCaptureFile);
                // Quality 90 on the 0–100 JPEG scale. The scan and the success toast run only if
                // the write threw no exception.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
                scanMediaFile(myCaptureFile.getAbsolutePath(), context);
                if (context instanceof Activity) {
                    ToastUtils.showToast((Activity) context, "图片保存成功", true);
                }
            } catch (Exception e) {
                if (context instanceof Activity) {
                    ToastUtils.showToast((Activity) context, "图片保存失败", true);
                }
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            if (context instanceof Activity) {
                ToastUtils.showToast((Activity) context, "无法保存, 请检查是否已插入sd卡", true);
            }
        }
    }

    public static void scanMediaFile(String path, Context context) {
        Uri data = Uri.parse("file://" + path);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so read-only media counts as not
        // mounted.
        return Environment.getExternalStorageState().equals("mounted");
    }

}
