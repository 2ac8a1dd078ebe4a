/*
 * Accumulates frame timing for one page, scroll or custom key and turns it into FPS metrics.
 * addFrameDuration takes per-frame durations in nanoseconds, counts jank and freeze frames, and
 * fills a buffer whose variance is folded into running min, max and average on each flush.
 * Timestamps and frame counts go either to updateFps, which computes the average from the
 * difference against the public lastFrameTimeNs and lastFrameCount, or to accumulateWindow
 * followed by updateWindowFps, which sum several intervals first. resetWindow clears the window
 * sums and counters, and buildJson or toMetricsMap then emit the results with fpsAvg clamped to
 * refreshRate.
 */
package com.meituan.metrics.sampler.fps;

import android.text.TextUtils;

import com.meituan.metrics.config.ConfigManager;
import com.meituan.metrics.sampler.BaseMetric;
import com.meituan.metrics.util.MetricBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FpsMetric extends BaseMetric {

    /**
     * Integer.MAX_VALUE marks "not set": isValid fails until it is lowered, and buildJson lowers
     * it to fpsAvg.
     */
    public double fpsMin = Integer.MAX_VALUE;
    private double fpsAvg = 0;
    private final String name;
    private String type;
    private int refreshRate;
    /**
     * Set only by the three-argument constructor, e.g. 60 Hz gives 16.67 ms; with the two-argument
     * constructor it stays 0, so any frame over 0.01 ms counts as jank.
     */
    private float frameIntervalMs;

    //存在窗口以来，累计卡顿帧数及其帧率
    private float jankFrameRate;

    //通过方差寻找数据波动
    private float jankFrameVarianceAvg;
    private float jankFrameVarianceMin = Float.MAX_VALUE;
    private float jankFrameVarianceMax;
    private float frameDurationAvg;

    //700ms差值内，卡顿帧频率
    private float freezeFrameRate;

    //累计的帧数
    private int frameCount;
    //累计的方差窗口数量
    private int varianceWindowCount;
    //上次输出的平均帧率值
    private double lastFps = 0;
    //用于 小窗口模式，start和stop之间，指示是否详细输出
    public boolean reported;

    //累计窗口时长，单位ns
    private long windowDurationNs;
    //累计帧数
    private int windowFrames;
    /**
     * Both counts, like frameCount, grow until resetWindow zeroes them.
     */
    public int jankCount;
    public int freezeCount;

    String mode = "auto";
    // 缓冲区默认放置1200个，60HZ情况下，20s的帧率
    private float[] frameDurations = new float[1200];
    //缓冲区窗口内的序号
    private int sampleIndex = 0;
    //上次取样的帧时间，LastFrame
    public long lastFrameTimeNs;
    public int lastFrameCount;

    private double avgFpsFromFrameMetrics;
    private long frameMetricsDuration;
    private int frameMetricsCount;

    public String getName() {
        return name;
    }

    /**
     * Only the three known types pick a sample rate; an empty type or name, or another type, keeps
     * the inherited sampleRate.
     */
    private void loadConfig() {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(name)) {
            switch (type) {
                case "page":
                    sampleRate = ConfigManager.getInstance().getPageFpsSampleRate(name);
                    break;
                case "scroll":
                    sampleRate = ConfigManager.getInstance().getScrollFpsSampleRate(name);
                    break;
                case "custom":
                    sampleRate = ConfigManager.getInstance().getCustomFpsSampleRate(name);
                    break;
                default:
                    break;
            }
        }
    }

    public void addFrameDuration(long frameDuration) {
        // Converts nanoseconds to milliseconds, e.g. 33,000,000 ns becomes 33 ms, which at 60 Hz
        // exceeds 16.67 ms and counts as jank.
        float cost = frameDuration * 1.0f / 1000000;
        // A long nanosecond value can exceed the int range once in milliseconds, so the value is
        // capped there.
        if (cost > Integer.MAX_VALUE) {
            cost = Integer.MAX_VALUE;
        }
        //卡顿帧的比例统计
        if (cost - frameIntervalMs > 0.01) {
            jankCount++;
        }
        //卡顿次数统计
        if (cost - 700 > 0.01) {
            freezeCount++;
        }
        //frameCount用于最终统计
        frameCount++;
        //缓冲区满了，则更新方差窗口
        if (sampleIndex >= frameDurations.length - 1) {
            updateVarianceWindow();
        }
        frameDurations[sampleIndex++] = cost;
    }

    /**
     * 每次填满后，计算当前窗口的方差，并且归零
     */
    private void updateVarianceWindow() {
        if (sampleIndex <= 0) {
            return;
        }
        double total = 0;
        for (int j = 0; j < sampleIndex; j++) {
            total += frameDurations[j];
        }
        // This local shadows the field, so flushing never changes the reported frameDurationAvg.
        float frameDurationAvg = (float) (total / sampleIndex);

        double temp = 0;
        for (int j = 0; j < sampleIndex; j++) {
            temp += (frameDurations[j] - frameDurationAvg) * (frameDurations[j] - frameDurationAvg);
        }

        float frameVariance = (float) (temp / sampleIndex);
        if (jankFrameVarianceMin > frameVariance) {
            jankFrameVarianceMin = frameVariance;
        }
        if (jankFrameVarianceMax < frameVariance) {
            jankFrameVarianceMax = frameVariance;
        }
        //计算方差的平均值
        varianceWindowCount++;
        // Running mean of window variances, e.g. a previous average of 4 and a second window of 10
        // give (10 + 4 × 1) / 2 = 7.
        jankFrameVarianceAvg = (frameVariance + jankFrameVarianceAvg * (varianceWindowCount - 1)) / varianceWindowCount;

        //归零
        sampleIndex = 0;
    }

    /**
     * For example, 60 frames over 1,000,000,000 ns gives 60 fps and 16.67 ms per frame.
     * Non-positive differences keep the previous values, and the last-frame fields are not updated
     * here. With frameCount 0 the rates become NaN from float 0/0.
     */
    public void updateFps(long currentFrameTime, int currentFrameCount) {
        long frameTimeDiff = currentFrameTime - lastFrameTimeNs;
        int frameCountDiff = currentFrameCount - lastFrameCount;

        if (frameTimeDiff > 0 && frameCountDiff > 0) {
            //fps的平均值
            fpsAvg = frameCountDiff * 1000000000.0f / frameTimeDiff;
            frameDurationAvg = frameTimeDiff / 1000000.0f / frameCountDiff;
        }

        if (frameMetricsDuration > 0 && frameMetricsCount > 0) {
            avgFpsFromFrameMetrics = frameMetricsCount * 1000000000.0f / frameMetricsDuration;
        }

        jankFrameRate = jankCount * 1.0f / frameCount;
        freezeFrameRate = freezeCount * 1.0f / frameCount;
        updateVarianceWindow();
    }

    /**
     * Averages over all intervals summed since resetWindow, e.g. 28 frames in 500 ms plus 30
     * frames in 500 ms gives 58 fps.
     */
    void updateWindowFps() {
        if (windowDurationNs > 0 && windowFrames > 0) {
            fpsAvg = windowFrames * 1000000000.0f / windowDurationNs;
            frameDurationAvg = windowDurationNs / 1000000.0f / windowFrames;
        }

        if (frameMetricsDuration > 0 && frameMetricsCount > 0) {
            avgFpsFromFrameMetrics = frameMetricsCount * 1000000000.0f / frameMetricsDuration;
        }

        jankFrameRate = jankCount * 1.0f / frameCount;
        freezeFrameRate = freezeCount * 1.0f / frameCount;
        updateVarianceWindow();
    }

    /**
     * Only intervals that moved forward in both time and frame count are added, and the buffered
     * samples are folded into the variance statistics.
     */
    void accumulateWindow(long currentFrameTime, int currentFrameCount) {
        long frameTimeDiff = currentFrameTime - lastFrameTimeNs;
        int frameCountDiff = currentFrameCount - lastFrameCount;

        if (frameTimeDiff > 0 && frameCountDiff > 0) {
            windowDurationNs += frameTimeDiff;
            windowFrames += frameCountDiff;
        }
        updateVarianceWindow();
    }

    /**
     * Buffered samples are dropped without being folded into the variance; variance statistics,
     * fpsAvg and fpsMin carry over.
     */
    void resetWindow() {
        windowDurationNs = 0;
        windowFrames = 0;
        jankCount = 0;
        frameCount = 0;
        freezeCount = 0;
        sampleIndex = 0;
    }

    /**
     * Reports the rates from the last update call, and adds avgFpsFromFrameMetrics only when it
     * was computed as positive.
     */
    public Map<String, Object> toMetricsMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("jankFrameRate", jankFrameRate);
        map.put("jankFrameVarianceAvg", jankFrameVarianceAvg);
        map.put("jankFrameVarianceMin", jankFrameVarianceMin);
        map.put("jankFrameVarianceMax", jankFrameVarianceMax);
        map.put("frameDurationAvg", frameDurationAvg);
        map.put("freezeFrameRate", freezeFrameRate);
        map.put("frameCount", frameCount);
        if (avgFpsFromFrameMetrics > 0) {
            map.put("avgFpsFromFrameMetrics", avgFpsFromFrameMetrics);
        }
        return map;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    public FpsMetric(String type, String name, int refreshRate) {
        this(type, name);
        this.refreshRate = refreshRate;
        this.frameIntervalMs = 1000f / refreshRate;
    }

    public FpsMetric(String type, String name) {
        this.name = name;
        this.type = type;
        loadConfig();
    }

    @Override
    public boolean isValid() {
        // Needs a computed positive average and an fpsMin lowered from its sentinel, which
        // buildJson does.
        return fpsAvg > 0 && fpsMin != Integer.MAX_VALUE;
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public String getMetricType() {
        // A custom type with an empty name falls back to the default metric type.
        if (TextUtils.equals("page", type)) {
            return "mobile.fps.page.avg.v2";
        } else if (TextUtils.equals("scroll", type)) {
            return "mobile.fps.scroll.avg.v2";
        } else if (TextUtils.equals("custom", type) && !TextUtils.isEmpty(name)) {
            return "mobile.fps.custom.avg.v2";
        }
        return super.getDefaultMetricType();
    }

    @Override
    public double getValue() {
        // The clamp is written back into fpsAvg; with refreshRate 0 any positive average becomes
        // 0.
        if (fpsAvg > refreshRate) {
            fpsAvg = refreshRate;
        }
        return fpsAvg;
    }

    @Override
    public void buildJson(JSONObject jsonObject) throws JSONException {
        // For example, fpsAvg 62 at 60 Hz is clamped to 60, and an unset fpsMin then drops to 60;
        // any other type writes an empty metrics array.
        if (fpsAvg > refreshRate) {
            fpsAvg = refreshRate;
        }
        if (fpsAvg > 0 && fpsMin > fpsAvg) {
            fpsMin = fpsAvg;
        }
        JSONArray metricsArray = new JSONArray();
        JSONObject tags = new JSONObject();
        if (TextUtils.equals("page", type)) {
            tags.put("pageName", name);
            metricsArray.put(MetricBuilder.build("mobile.fps.page.avg.v2", format(fpsAvg), tags, extraInfo));
            metricsArray.put(MetricBuilder.build("mobile.fps.page.min.v2", format(fpsMin), tags, extraInfo));
        } else if (TextUtils.equals("scroll", type)) {
            tags.put("pageName", name);
            metricsArray.put(MetricBuilder.build("mobile.fps.scroll.avg.v2", format(fpsAvg), tags, extraInfo));
            metricsArray.put(MetricBuilder.build("mobile.fps.scroll.min.v2", format(fpsMin), tags, extraInfo));
        } else if (TextUtils.equals("custom", type) && !TextUtils.isEmpty(name)) {
            tags.put("key", name);
            metricsArray.put(MetricBuilder.build("mobile.fps.custom.avg.v2", format(fpsAvg), tags, extraInfo));
            metricsArray.put(MetricBuilder.build("mobile.fps.custom.min.v2", format(fpsMin), tags, extraInfo));
        }
        jsonObject.put("metrics", metricsArray);
    }
}
