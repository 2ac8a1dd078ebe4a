package com.dianping.shield.bridge;

/**
 * Where the shield framework sends its log lines; a host hands in its own logger.
 */
public abstract class LogBridge {

    public abstract void log(Class<?> clazz, String message, String tag);

    public void log(Class<?> clazz, String message) {
        log(clazz, message, "shield");
    }
}
