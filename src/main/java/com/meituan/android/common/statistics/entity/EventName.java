package com.meituan.android.common.statistics.entity;

/**
 * Event kinds of the statistics channel: MGE is a user interaction event.
 */
public enum EventName {
    MGE
}
