/*
 * Callback pair marking when loading starts and when it ends.
 */
package com.dianping.picassobox.listener;

public interface LoadListener {
    // 开始加载
    void onLoadStart();

    // 加载结束
    void onLoadEnd();
}
