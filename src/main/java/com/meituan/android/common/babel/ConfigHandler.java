package com.meituan.android.common.babel;

import java.util.Map;

/** Takes the config messages of one "type" from {@link ConfigDispatcher}. */
public interface ConfigHandler {
    void handle(Map<String, Object> message);
}
