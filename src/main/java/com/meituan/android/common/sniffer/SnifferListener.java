package com.meituan.android.common.sniffer;

/**
 * Sniffer数据上报回调接口
 */
public interface SnifferListener {

    /**
     * 上报事件数据
     */
    void reportEvent(String action, String value, String detail);

    /**
     * 上报错误事件数据
     */
    void reportError(String action, String value, String detail);

    /**
     * 上报详细错误事件数据
     */
    void reportErrorDetail(String action, String value, String error, String log);

    /**
     * 上报详细事件数据
     */
    void reportEventDetail(String action1, String value1, String value3, String error, String url);
}
