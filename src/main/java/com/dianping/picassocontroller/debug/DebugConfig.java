/*
 * Holds global, mutable static debug settings that any code can read or change: the debug mode,
 * which starts off, and the debug server address and session id, which start null.
 */
package com.dianping.picassocontroller.debug;

/**
 * picasso开启Debug模式的相关配置参数
 */
public class DebugConfig {

    public static DebugMode mode = DebugMode.DEBUG_OFF;
    /**
     * debug server地址
     */
    public static String debugServerUrl;
    /**
     * debug server sessionid
     */
    public static String debugSessionId;

    /**
     * debug模式开关
     */
    public enum DebugMode {
        /**
         * debug模式开启
         */
        DEBUG_ON,

        /**
         * debug模式连接中
         */
        DEBUG_CONNECTING,

        /**
         * debug模式关闭
         */
        DEBUG_OFF
    }
}
