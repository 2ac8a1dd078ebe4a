/*
 * Asks to remove subscription subId for action and returns a boolean outcome.
 */
package com.meituan.android.mtnb.message;

public interface OnUnsubscribeMessageListener {
    boolean onUnsubscribeMessage(String subId, String action);
}
