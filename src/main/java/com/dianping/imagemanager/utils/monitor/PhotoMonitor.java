/*
 * Decides whether a downloaded image breaks the configured limits and runs report tasks in the
 * background. computeWarningCode turns a DownloadResult, the view size and a MonitorConfig into a
 * bitmask, shouldSample gates how often reports are sent, and submitTask queues a PhotoReportTask
 * on a single shared worker. The default config and the executor are static, shared by all
 * callers.
 */
package com.dianping.imagemanager.utils.monitor;

import com.dianping.imagemanager.utils.ImageTypeUtils;
import com.dianping.imagemanager.utils.ThreadUtils;
import com.dianping.imagemanager.utils.downloadphoto.DownloadResult;
import com.sankuai.android.jarvis.JarvisExecutors;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片监控工具类
 */
public class PhotoMonitor {

    private static MonitorConfig defaultConfig;
    /**
     * One worker thread with a queue of 128; when the queue is full, DiscardOldestPolicy drops the
     * oldest waiting report to make room for the new one.
     */
    private static Executor executor = JarvisExecutors.newThreadPoolExecutorWithHandler("dpimage-picmonitor",
            1, 1, 1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128),
            new ThreadUtils.NamedThreadFactory("dpimage-picmonitor"),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    private static final Random random = new Random();

    // 是否开启本地日志
    public static boolean logEnabled = false;
    // 是否开启抽样上报
    public static boolean sampleEnabled = true;

    // 配置
    private static MonitorConfig getDefaultConfig() {
        // Created lazily on first use when a caller passes no config, then reused.
        if (null == defaultConfig) {
            defaultConfig = new MonitorConfig();
        }
        return defaultConfig;
    }

    /**
     * Returns 0 when nothing is wrong; each check that fails ORs its own bit, so several problems
     * combine, e.g. an oversized file that is also over the pixel limit gives 1 | 2 = 3.
     */
    public static int computeWarningCode(int viewWidth, int viewHeight, DownloadResult result, MonitorConfig config) {
        // Without a result or with a zero width or height no ratio or size check is meaningful, so
        // no warning is raised.
        if ((null == result) || (0 == result.width) || (0 == result.height)) {
            return 0;
        }

        if (null == config) {
            config = getDefaultConfig();
        }

        int warningCode = 0;

        // 检测宽高
        if (config.isDimensionCheckEnabled()) {
            // With the default of 1400 and requireBothDimensions false, a 2000x800 image sets bit
            // 0; with it true, both sides must exceed 1400.
            boolean widthOverlarge = (result.width > config.getMaxDimension());
            boolean heightOverlarge = (result.height > config.getMaxDimension());
            if (config.isRequireBothDimensions()) {
                warningCode |= (widthOverlarge && heightOverlarge ? 1 : 0);
            } else {
                warningCode |= (widthOverlarge || heightOverlarge ? 1 : 0);
            }
        }

        // 检测大小
        if (config.isFileSizeCheckEnabled()) {
            // Animated WebP and GIF get the larger animated limit.
            int maxFileSize = ((result.getImageType() == ImageTypeUtils.ImageType.ANIMATED_WEBP || result.getImageType() == ImageTypeUtils.ImageType.GIF)
                    ? config.getMaxAnimatedFileSize()
                    : config.getMaxFileSize());
            if (result.getFileSize() > maxFileSize) {
                warningCode |= (1 << 1);
            }
        }

        // 判断原始尺寸超过显示尺寸的倍数
        if (config.isOversizeCheckEnabled()) {
            // A view side of 0 or less never counts; with ratio 3 and viewWidth 300, a width of
            // 901 exceeds 900 and counts, 900 does not.
            boolean widthReachRatio = (viewWidth > 0 &&
                    result.width > config.getOversizeRatio() * viewWidth);
            boolean heightReachRatio = (viewHeight > 0 &&
                    result.height > config.getOversizeRatio() * viewHeight);
            if (config.isRequireBothOversize()) {
                warningCode |= (widthReachRatio && heightReachRatio ? (1 << 2) : 0);
            } else {
                warningCode |= (widthReachRatio || heightReachRatio ? (1 << 2) : 0);
            }
        }

        // 判断原始尺寸不足显示尺寸的倍数
        if (config.isUndersizeCheckEnabled()) {
            // Integer division rounds the bound down: viewWidth 100 with ratio 3 gives 33, so a
            // width of 32 counts and 33 does not.
            boolean widthUnder = ((viewWidth > 0) &&
                    (result.width < viewWidth / config.getUndersizeRatio()));
            boolean heightUnder = ((viewHeight > 0) &&
                    (result.height < viewHeight / config.getUndersizeRatio()));
            boolean isUnderSize = (config.isRequireBothUndersize() ?
                    (widthUnder && heightUnder) : (widthUnder || heightUnder));
            if (isUnderSize) {
                warningCode |= (1 << 3);
            }

        }

        return warningCode;
    }

    public static boolean shouldSample() {
        // When sampling is on, about 10 in 1000 calls return true; when it is off, every call
        // returns true.
        return !sampleEnabled || random.nextInt(1000) < 10;
    }

    public static void submitTask(PhotoReportTask task) {
        // Runs on the single worker thread, so reports run one at a time in submission order,
        // except when the queue drops the oldest.
        executor.execute(task);
    }
}
