/*
 * Holds the thresholds that PhotoMonitor.computeWarningCode reads to decide which warning bits to
 * set for a downloaded image: pixel dimensions, file size, and the ratio of image size to view
 * size. Defaults apply until a caller changes them through the chained setters, and the getters
 * are read once per check.
 */
package com.dianping.imagemanager.utils.monitor;

public class MonitorConfig {
    // 判断超过上限的像素默认值
    private static int DEFAULT_DIMENSION_LIMIT = 1400;
    // 判断超过上限的文件大小默认值
    private static int DEFAULT_FILE_SIZE_LIMIT = 300 * 1024;
    /**
     * Limit used instead of the plain file-size limit when the image type is animated WebP or GIF,
     * so animated images may reach 500 KiB before being flagged, against 300 KiB for other images.
     */
    private static int DEFAULT_ANIMATED_FILE_SIZE_LIMIT = 500 * 1024;
    // 判断原始尺寸超过显示尺寸的倍数默认值
    private static int DEFAULT_OVERSIZE_RATIO = 3;
    // 判断原始尺寸不足显示尺寸的倍数默认值
    private static int DEFAULT_UNDERSIZE_RATIO = 3;

    // 是否启动宽高检测
    private boolean dimensionCheckEnabled = true;
    // 判断超过上限的业务端设置的像素
    private int maxDimension = DEFAULT_DIMENSION_LIMIT;
    // 真实像素是否需要宽与高同时超过上限，业务端设置
    private boolean requireBothDimensions = false;

    // 是否开启文件大小检测
    private boolean fileSizeCheckEnabled = true;
    // 判断超过上限的业务端设置的文件大小
    private int maxFileSize = DEFAULT_FILE_SIZE_LIMIT;
    // 判断超过上限的业务端设置的动图文件大小
    private int maxAnimatedFileSize = DEFAULT_ANIMATED_FILE_SIZE_LIMIT;

    // 是否开启原始尺寸超过显示尺寸的倍数检查
    private boolean oversizeCheckEnabled = true;
    // 判断原始尺寸超过显示尺寸的业务端设置的倍数
    private int oversizeRatio = DEFAULT_OVERSIZE_RATIO;
    // 是否需要宽与高都超出则认为是超出
    private boolean requireBothOversize = true;

    // 是否开启原始尺寸不足显示尺寸的倍数检查
    private boolean undersizeCheckEnabled = false;
    // 判断原始尺寸不足显示尺寸的业务端设置的倍数
    private int undersizeRatio = DEFAULT_UNDERSIZE_RATIO;
    // 是否需要宽与高都不足则认为是上报
    private boolean requireBothUndersize = true;

    /**
     * Each setter returns this so calls can be chained; only this flag, the pixel limit and the
     * plain file-size limit have setters here, so every other field keeps its default.
     */
    public MonitorConfig setRequireBothDimensions(boolean requireBothDimensions) {
        this.requireBothDimensions = requireBothDimensions;
        return this;
    }

    /**
     * Comparison against this value is strict: with 1400, a width of 1400 passes and 1401 is
     * flagged.
     */
    public MonitorConfig setMaxDimension(int dimension) {
        this.maxDimension = dimension;
        return this;
    }

    /**
     * Value is in bytes, compared strictly against DownloadResult.getFileSize.
     */
    public MonitorConfig setMaxFileSize(int fileSize) {
        this.maxFileSize = fileSize;
        return this;
    }

    public boolean isDimensionCheckEnabled() {
        return dimensionCheckEnabled;
    }

    public boolean isFileSizeCheckEnabled() {
        return fileSizeCheckEnabled;
    }

    public boolean isOversizeCheckEnabled() {
        return oversizeCheckEnabled;
    }

    public boolean isUndersizeCheckEnabled() {
        return undersizeCheckEnabled;
    }

    public int getMaxDimension() {
        return maxDimension;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public int getMaxAnimatedFileSize() {
        return maxAnimatedFileSize;
    }

    public int getOversizeRatio() {
        return oversizeRatio;
    }

    public int getUndersizeRatio() {
        return undersizeRatio;
    }

    public boolean isRequireBothDimensions() {
        return requireBothDimensions;
    }

    public boolean isRequireBothOversize() {
        return requireBothOversize;
    }

    public boolean isRequireBothUndersize() {
        return requireBothUndersize;
    }
}
