/*
 * Static entry point for reporting logs. init or initWithIdentity builds the single instance once,
 * stores the application context and marks the class initialized; until then every report and log
 * method returns without effect. Report methods that carry a tag also ask the instance's sampler
 * whether that tag may pass before handing off to KiteFly, while reportLogs, logInfo and logError
 * check only initialization. The sampler is built on a single background executor, so tags pass
 * unfiltered until it exists.
 */
package com.meituan.android.common.babel;

import android.content.Context;

import com.meituan.android.common.horn.HornManager;
import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.Log;
import com.sankuai.android.jarvis.JarvisExecutors;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Babel日志系统入口
 */
public class Babel {
    /**
     * Assigned by the executor task and read by report callers on other threads, so it is
     * volatile; null until that task finishes.
     */
    private volatile BabelSampler sampler;

    /**
     * Babel日志单例
     */
    private static volatile Babel instance = null;

    /**
     * 是否创建了单例
     */
    private static volatile boolean initialized = false;

    /**
     * 版本信息
     */
    public static String version;

    /**
     * Babel日志执行线程
     */
    private final Executor executor = JarvisExecutors
            .newSingleThreadExecutor("Babel-Babel");

    /**
     * Horn is initialized before the sampler task is queued because BabelSampler registers a Horn
     * listener in its constructor.
     */
    Babel(final Context context) {
        // 后面的逻辑会用到Horn来控制采样,所以这里面先初始化
        HornManager.init(context);
        // 初始化kitefly
        KiteFly.init(context);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sampler = new BabelSampler(context);
            }
        });
    }

    boolean isAllowed(String tag) {
        // With no sampler yet every tag passes, e.g. reports made right after init are not
        // filtered.
        if (sampler == null) {
            return true;
        }
        return sampler.isEnabled(tag);
    }

    /**
     * 初始化Babel
     *
     * @param context 上下文,为了获取过滤的黑名单
     */
    public synchronized static void init(Context context) {
        // A second call is ignored, so the first context wins; a null context leaves Babel
        // uninitialized.
        if (context == null || initialized) {
            return;
        }

        instance = new Babel(context);

        setAppContext(context);

        initialized = true;
    }

    /**
     * 初始化并设置用户信息
     *
     * @param context 上下文,为了获取过滤的黑名单
     * @param uuid    用户uuid
     * @param token   用户token
     */
    public synchronized static void initWithIdentity(Context context, String uuid, String token) {
        if (context == null) {
            return;
        }

        // Unlike init, the identity is set on every call with a non-null context, even when Babel
        // is already initialized.
        if (!initialized) {
            instance = new Babel(context);

            setAppContext(context);

            initialized = true;
        }

        //设置用户信息
        KiteFly.setIdentity(uuid, token);
    }

    /**
     * 上报JSON型日志
     *
     * @param tag     tag标签
     * @param value   事件名称
     * @param message [] 日志内容
     */
    public static void reportWithParams(String tag, String value, Map<String, Object> message) {
        // A tag blocked by the sampler drops the report with no signal to the caller.
        if (!initialized || instance == null || !instance.isAllowed(tag)) {
            return;
        }
        KiteFly.reportWithParams(tag, value, message);
    }

    /**
     * 上报JSON型日志
     *
     * @param tag   tag标签
     * @param value 目标值
     */
    public static void reportEvent(String tag, String value) {
        if (!initialized || instance == null || !instance.isAllowed(tag)) {
            return;
        }
        KiteFly.reportEvent(tag, value);
    }

    /**
     * 上报JSON型日志
     *
     * @param tag     tag标签
     * @param value   目标值
     * @param message [] 日志内容
     */
    public static void reportSampled(String tag, String value, Map<String, Object> message) {
        if (!initialized || instance == null || !instance.isAllowed(tag)) {
            return;
        }
        KiteFly.reportSampled(tag, value, message);
    }

    /**
     * 上报Log型日志
     *
     * @param horn 上报对象
     */
    public static void reportLog(Log horn) {
        // horn must not be null once Babel is initialized, since its tag is read in this check.
        if (!initialized || instance == null || !instance.isAllowed(horn.getTag())) {
            return;
        }
        KiteFly.reportLog(horn);
    }

    /**
     * 上报需要采样的Log型日志
     *
     * @param horn 上报对象
     */
    public static void reportLogSampled(Log horn) {
        if (!initialized || instance == null || !instance.isAllowed(horn.getTag())) {
            return;
        }
        KiteFly.reportLogSampled(horn);
    }

    /**
     * 批量上报日志
     *
     * @param logs 日志对象列表
     */
    public static void reportLogs(List<Log> logs) {
        // Batch reports skip the sampler, so blacklist and sampling rules do not apply to them.
        if (!initialized) {
            return;
        }
        KiteFly.reportLogs(logs);
    }

    /**
     * 不执行任何操作
     *
     * @param horn 日志封装对象
     */
    public static void logWarn(Log horn) {
        if (!initialized) {
            return;
        }
    }

    /**
     * 不执行任何操作
     *
     * @param tag     日志TAG
     * @param message message content
     */
    public static void logDebug(String tag, String message) {
        if (!initialized) {
            return;
        }
    }

    /**
     * 不执行任何操作
     */
    public static void flush() {
        if (!initialized) {
            return;
        }
    }

    /**
     * 以Info级别上报日志
     *
     * @param horn 日志封装对象
     */
    public static void logInfo(Log horn) {
        if (!initialized) {
            return;
        }
        KiteFly.logInfo(horn);
    }

    /**
     * 以Error级别上报日志
     *
     * @param horn 日志封装对象
     */
    public static void logError(Log horn) {
        if (!initialized) {
            return;
        }
        KiteFly.logError(horn);
    }

    private static void setAppContext(Context context) {
        Context ctx = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        AppContextHolder.context = (ctx != null) ? ctx : context;
    }
}
