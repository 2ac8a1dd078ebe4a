/*
 * Serialises MetricRecord lists into a tab- and newline-separated text body. It writes a
 * version-and-count line, then a header line, then for each record a flag line. The flag line is
 * followed by optional timestamp, extra-info and tag lines and one line per metric name with its
 * values. Whitespace is stripped from header items, extra info, tag keys and values, and metric
 * names, so none can break the tab/newline layout. A null record list still yields the version
 * line (count 0) and the header line.
 */
package com.dianping.monitor.metric;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 文本格式：
 * 版本{tab}记录条数
 * 头部字段1{tab}头部字段2{tab}…
 * 每条记录：有无时间戳{tab}有无附加信息{tab}有无标签{tab}指标个数，随后依次为时间戳、附加信息、标签行
 * 指标1名称{tab}指标1取值1{tab}指标1取值2{tab}…{tab}指标1取值N
 */
public class MetricTextFormatter {
    public static String format(List<String> header, List<MetricRecord> metricRecordList) {
        StringBuilder sb = new StringBuilder();
        final int VERSION = 1;
        sb.append(VERSION).append("\t").append(metricRecordList != null ? metricRecordList.size() : 0).append("\n");

        if (header != null && !header.isEmpty()) {
            for (String item : header) {
                sb.append(removeWhitespace(item)).append("\t");
            }
            // Drops the tab left after the last header item; a null or empty header still produces
            // an empty header line.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("\n");

        if (metricRecordList == null) {
            return sb.toString();
        }

        for (MetricRecord record : metricRecordList) {
            // Flags are set only for a positive timestamp, non-empty extraInfo and non-empty tags,
            // followed by the metric count. Example: timestamp 5, no extraInfo, one tag and two
            // metrics give "1\t0\t1\t2".
            sb.append(record.timestamp > 0 ? 1 : 0).append("\t");
            sb.append(TextUtils.isEmpty(record.extraInfo) ? 0 : 1).append("\t");
            sb.append(record.tags != null && !record.tags.isEmpty() ? 1 : 0).append("\t");
            sb.append(record.values != null ? record.values.size() : 0).append("\n");
            if (record.timestamp > 0) {
                sb.append(record.timestamp).append("\n");
            }
            if (!TextUtils.isEmpty(record.extraInfo)) {
                sb.append(removeWhitespace(record.extraInfo)).append("\n");
            }
            if (record.tags != null && !record.tags.isEmpty()) {
                for (Map.Entry<String, String> tagEntry : record.tags.entrySet()) {
                    sb.append(removeWhitespace(tagEntry.getKey())).append("\t");
                    sb.append(removeWhitespace(tagEntry.getValue())).append("\t");
                }
                // Removes the tab after the last tag value so the line ends cleanly before the
                // newline.
                sb.deleteCharAt(sb.length() - 1);
                sb.append("\n");
            }
            if (record.values != null) {
                for (Map.Entry<String, List<Float>> entry : record.values.entrySet()) {
                    String key = entry.getKey();
                    List<Float> values = entry.getValue();
                    sb.append(removeWhitespace(key)).append("\t");
                    for (Float value : values) {
                        sb.append(toPlainString2(value.toString())).append("\t");
                    }
                    // Removes the trailing tab after the last value; for an empty value list it
                    // removes the tab after the metric name instead.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("\n");
                }
            }
        }

        return sb.toString();
    }

    // 输出不使用科学计数法的字符串，并去掉末尾的0
    private static String toPlainString2(String str) {
        // Going through Float.toString and BigDecimal avoids exponent notation: "1.0E-5" becomes
        // "0.00001" and "1.0" becomes "1".
        BigDecimal bigDecimal = new BigDecimal(str);
        if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) { // 值为0时直接输出0
            return BigDecimal.ZERO.toPlainString();
        }
        return bigDecimal.stripTrailingZeros().toPlainString();
    }

    private static String removeWhitespace(String value) {
        if (value == null) {
            return "";
        }
        // Removes every run of whitespace, including tabs and newlines, so "a b\tc" becomes "abc";
        // null becomes "".
        return value.replaceAll("\\s+", "");
    }
}
