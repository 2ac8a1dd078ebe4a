package com.meituan.passport;

/**
 * Marks a passport screen that reports the end of a login (result OK or cancel) to UserCenter.
 */
public interface PassportCallback {
}
