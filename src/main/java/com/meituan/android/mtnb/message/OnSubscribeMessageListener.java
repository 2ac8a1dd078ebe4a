package com.meituan.android.mtnb.message;

/**
 * The page subscribes to action; a message for it is answered under handlerId.
 */
public interface OnSubscribeMessageListener {
    void onSubscribeMessage(String action, String handlerId);
}
