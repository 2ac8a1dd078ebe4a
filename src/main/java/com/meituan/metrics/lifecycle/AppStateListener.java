/*
 * Callbacks for the app moving between foreground and background.
 */
package com.meituan.metrics.lifecycle;

public interface AppStateListener {
    void onForeground();

    void onBackground();
}
