package com.meituan.android.fmp.bean;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Custom report tags by name, each kept with the page (activity) it was set for.
 */
public class CustomTagBean {
    public Map<String, String> tagMap = new ConcurrentHashMap<>();
    public Map<String, WeakReference<Activity>> activityMap = new ConcurrentHashMap<>();
}
