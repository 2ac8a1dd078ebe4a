/*
 * Callback told of each change in page visibility, with the new state.
 */
package com.dianping.picassobox.listener;

public interface PresentListener {
    //页面可见状态变化时调用
    void onPresentChanged(boolean present);
}
