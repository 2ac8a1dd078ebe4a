/*
 * Fluent setters for the package-private flags that CrashHandler reads while writing a tombstone;
 * each setter returns this so calls can be chained.
 */
package com.meituan.snare;

public class SnareOptions {
    boolean javaCrashEnabled = true;
    boolean nativeCrashEnabled = true;
    /**
     * When false, the tombstone holds only the header and stack trace.
     */
    boolean tombstoneEnabled = true;
    boolean debugEnabled = false;
    boolean fdInfoEnabled = true;
    /**
     * CrashHandler skips the logcat section when this is zero or below; by default it asks for 200
     * lines.
     */
    int logcatLines = 200;
    boolean mainThreadEnabled = true;
    boolean memoryInfoEnabled = true;
    /**
     * Off by default. When it is turned on, stacks of other threads go into the tombstone, up to
     * otherThreadsLimit of them as passed to SystemInfo.
     */
    boolean otherThreadsEnabled = false;
    int otherThreadsLimit = 20;
    /**
     * Written into the tombstone as they stand, so the defaults show up there as empty values.
     */
    String processName = "";
    String apkHash = "";

    public SnareOptions enableJavaCrash() {
        javaCrashEnabled = true;
        return this;
    }

    public SnareOptions disableJavaCrash() {
        javaCrashEnabled = false;
        return this;
    }

    public SnareOptions enableNativeCrash() {
        nativeCrashEnabled = true;
        return this;
    }

    public SnareOptions disableNativeCrash() {
        nativeCrashEnabled = false;
        return this;
    }

    public SnareOptions enableTombstone() {
        tombstoneEnabled = true;
        return this;
    }

    public SnareOptions disableTombstone() {
        tombstoneEnabled = false;
        return this;
    }

    public SnareOptions setFdInfoEnabled(boolean enabled) {
        fdInfoEnabled = enabled;
        return this;
    }

    public SnareOptions setLogcatLines(int lines) {
        logcatLines = lines;
        return this;
    }

    public SnareOptions setMemoryInfoEnabled(boolean enabled) {
        memoryInfoEnabled = enabled;
        return this;
    }

    public SnareOptions setOtherThreadsEnabled(boolean enabled) {
        otherThreadsEnabled = enabled;
        return this;
    }

    public SnareOptions setOtherThreadsLimit(int count) {
        otherThreadsLimit = count;
        return this;
    }

    public SnareOptions setProcessName(String name) {
        processName = name;
        return this;
    }

    public SnareOptions setApkHash(String hash) {
        apkHash = hash;
        return this;
    }
}
