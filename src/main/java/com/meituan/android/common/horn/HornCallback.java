package com.meituan.android.common.horn;

/** Gets a Horn config: success tells whether content is a config, content is its JSON text. */
public interface HornCallback {
    void onChanged(boolean success, String content);
}
