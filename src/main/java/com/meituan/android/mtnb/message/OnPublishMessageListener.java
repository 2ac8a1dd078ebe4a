/*
 * Receives a published message: its action name and an untyped payload.
 */
package com.meituan.android.mtnb.message;

public interface OnPublishMessageListener {
    void onPublishMessage(String action, Object info);
}
