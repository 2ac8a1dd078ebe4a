/*
 * Plain data holder for one metric sample, serialised by MetricTextFormatter and grouped by
 * bizType and pageName when sent.
 */
package com.dianping.monitor.metric;

import java.util.List;
import java.util.Map;

public class MetricRecord {
    public String bizType;  // 业务类型
    public String pageName;  // 页面名称
    public Map<String, String> tags;  // 标签，例如版本号
    // 数据值，每个key可对应多个指标值
    public Map<String, List<Float>> values;
    public long timestamp; // 秒级UTC时间戳
    public String extraInfo;  // 附加信息
}
