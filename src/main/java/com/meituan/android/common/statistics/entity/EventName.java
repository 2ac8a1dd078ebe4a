package com.meituan.android.common.statistics.entity;

/**
 * Event kinds of the statistics channel: MGE is a user interaction event, PV/PD a page view and
 * page disappear, MC/MV a module click and view, SC a system check.
 */
public enum EventName {
    MGE, PV, PD, MC, MV, SC
}
