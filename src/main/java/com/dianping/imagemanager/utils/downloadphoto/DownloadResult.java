package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageTypeUtils;

/**
 * The outcome of a load: result is a Bitmap, a Drawable (animated images), or the file path
 * (type 3); width and height are those of the original image. errorCode 0 means success.
 */
public class DownloadResult {
    public int width;
    public int height;
    public int errorCode;
    Object result;
    ImageTypeUtils.ImageType imageType = ImageTypeUtils.ImageType.UNKNOWN;
    int fileSize;
    long downloadTime;
    String filePath;
    boolean fromCache;

    public Object getResult() {
        return result;
    }

    public ImageTypeUtils.ImageType getImageType() {
        return imageType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isSuccess() {
        return errorCode == 0 && result != null;
    }
}
