/*
 * Builds a KiteFly Log from page, event, action, value and performance fields, turns the message
 * map into a JSON string, and sends the log through Babel.reportLog, so Babel's initialization and
 * sampling checks apply.
 */
package com.meituan.android.common.babel;

import com.meituan.android.common.kitefly.Log;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Babel上报的包装类，便于用快捷的方式调用
 */
public class BabelReporter {

    /**
     * 把参数map转换为json格式的string，不对特殊字符进行处理
     *
     * @param map 待转换的参数
     * @return 结果
     */
    static String mapToJson(Map map) {
        // Returned unchanged if building the JSON throws, so a failure gives an empty string
        // rather than partial JSON.
        String result = "";
        JSONObject json = new JSONObject();
        try {
            // A null map yields "{}".
            if (map != null) {
                Set<Map.Entry<String, Object>> entrySet = map.entrySet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    // Values go in as given; one JSONObject rejects, such as a NaN Double, throws
                    // and lands in the catch.
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            result = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上报统一合成后的日志对象
     *
     * @param pageName           页面、自定义事件区分
     * @param eventName          具体事件名称，方便统计查询过滤
     * @param actionType         动作类别
     * @param value              数值
     * @param message            自定义参数
     * @param customLabel        自定义label，Tag相关
     * @param systemPerformance  系统性能
     * @param platformPerformace 平台性能
     */
    public static void reportEvent(
            String pageName,
            String eventName,
            String actionType,
            Double value,
            Map<String, Object> message,
            String customLabel,
            Map<String, Object> systemPerformance,
            Map<String, Object> platformPerformace) {
        String messageJson = mapToJson(message);
        // value must not be null, because it is unboxed with doubleValue().
        Log horn =
                new Log.Builder("")
                        .actionType(actionType)
                        .value(value.doubleValue())
                        .pageName(pageName)
                        .eventName(eventName)
                        .message(messageJson)
                        .customLabel(customLabel)
                        .systemPerformance(systemPerformance)
                        .platformPerformance(platformPerformace)
                        .build();

        Babel.reportLog(horn);
    }
}
