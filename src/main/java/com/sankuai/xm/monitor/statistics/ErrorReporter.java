/*
 * Sends error events named "exception" with name, function and message fields through
 * DataReporterWrapper. reportException does this on the calling thread. The two Throwable variants
 * run on ThreadPoolWrapper, turn the stack trace into text and then call reportException. The
 * daily variant first checks a value stored through ConfigFileWrapper to hold back repeats.
 */
package com.sankuai.xm.monitor.statistics;

import com.sankuai.xm.extendwrapper.ConfigFileWrapper;
import com.sankuai.xm.extendwrapper.DataReporterWrapper;
import com.sankuai.xm.extendwrapper.ThreadPoolWrapper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 错误日志处理类.<br>
 */
public class ErrorReporter {

    /**
     * 无去重功能, 慎用
     *
     * @param tag      标识
     * @param function 操作内容
     * @param msg      异常信息
     */
    public static void reportException(String tag, String function, String msg) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", tag);
        map.put("func", function);
        map.put("msg", msg);
        DataReporterWrapper.getInstance().reportEvent("exception", map);
    }

    /**
     * 简单进行上报，无去重功能，慎用
     */
    public static void reportThrowable(final String tag, final String function, final Throwable t) {
        // Stack trace formatting and reporting happen off the caller's thread, and a null
        // Throwable is still reported, with a null message.
        ThreadPoolWrapper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                if (t != null) {//避免t为null
                    StringWriter writer = new StringWriter();
                    t.printStackTrace(new PrintWriter(writer, true));
                    msg = writer.toString();
                }
                reportException(tag, function, msg);
            }
        });
    }

    /*一天内出相同的Throwable只上报一条*/
    public static void reportDailyThrowable(final String tag, final String function, final Throwable t) {
        ThreadPoolWrapper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only the last reported day and stack trace are stored per tag plus function. Two
                // different traces alternating on the same day are therefore reported each time,
                // while the identical trace repeated that day is sent once.
                String key = tag + function;
                String lastReport = ConfigFileWrapper.getInstance().getString(key, "");
                // A null Throwable neither reports nor updates the stored value.
                if (t != null) {//避免t为null的时候弹异常
                    StringWriter writer = new StringWriter();
                    t.printStackTrace(new PrintWriter(writer, true));
                    String msg = writer.toString();
                    //日期_堆栈信息 作为记录值
                    String msgKey = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()) + "_" + msg;
                    if (!lastReport.equals(msgKey)) {
                        ConfigFileWrapper.getInstance().putString(key, msgKey);
                        reportException(tag, function, msg);
                    }
                }
            }
        });
    }
}
