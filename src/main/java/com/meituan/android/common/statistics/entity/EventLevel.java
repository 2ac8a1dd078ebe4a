package com.meituan.android.common.statistics.entity;

/**
 * How urgently an event is sent.
 */
public enum EventLevel {
    NORMAL, URGENT
}
