/*
 * Represents a speed-measurement task that holds its type, id, start time and a map of named
 * timings. A static concurrent map is shared by every task.
 */
package com.meituan.metrics.speedmeter;

import android.text.TextUtils;

import com.meituan.metrics.util.TimeUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeterTask {

    //测速任务表
    private final static Map<String, MeterTask> tasks = new ConcurrentHashMap<>();

    //本任务的各项指标
    private final Map<String, Long> timings = new ConcurrentHashMap<>(10);

    private final int type;

    private final String taskId;

    private final long startTime;

    private int priority = -1;

    private int sceneType = -1;

    private int sceneId = -1;

    private boolean finished;

    MeterTask(int type, String taskId, long startTime) {
        this.type = type;
        this.startTime = startTime;
        this.taskId = taskId;
        // Type 1 is the only type allowed without an id, and create() uses type 1 with a null id,
        // so it never throws.
        if ((type != 1) && TextUtils.isEmpty(taskId)) {
            throw new IllegalArgumentException("meterTaskId不能为空，页面和自定义测速必须指定名称");
        }
    }

    public static MeterTask create() {
        return new MeterTask(1, null, TimeUtil.currentTime());
    }

    /**
     * Only sets the flag; the timings are left as they are.
     */
    public void finish() {
        finished = true;
    }

}
