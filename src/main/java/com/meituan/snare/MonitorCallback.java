package com.meituan.snare;

/** Told of each crash after its tombstone is written; java is false for a native crash. */
@Deprecated
public interface MonitorCallback {
    void onCrash(String crashType, boolean fileCreate, boolean java);
}
