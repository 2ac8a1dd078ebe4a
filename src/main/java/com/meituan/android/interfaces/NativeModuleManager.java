package com.meituan.android.interfaces;

/**
 * Finds the command for a message among the modules.
 */
public interface NativeModuleManager {
    NativeCommand getCommand(CommandMessage message);
}
