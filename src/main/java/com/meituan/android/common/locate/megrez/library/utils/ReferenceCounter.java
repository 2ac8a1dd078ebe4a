/*
 * Runs onStart when the first holder acquires and onStop when the last holder releases. Subclasses
 * supply the callbacks and the tag that prefixes each log line.
 */
package com.meituan.android.common.locate.megrez.library.utils;

public abstract class ReferenceCounter {
    private int count = 0;

    public abstract String getTag();

    public abstract void onStop();

    public abstract void onStart();

    public void acquire() {
        MegrezLog.log(getTag() + "increase");
        this.count = this.count + 1;
        // Only the step from 0 to 1 starts, so a second acquire just raises the count to 2.
        if (this.count == 1) {
            MegrezLog.log(getTag() + "onStart");
            onStart();
        }
    }

    public boolean release() {
        MegrezLog.log(getTag() + "decrease");
        int current = this.count;
        // An unmatched release leaves the count at zero, skips onStop and returns false.
        if (current == 0) {
            return false;
        }
        this.count = current - 1;
        if (this.count == 0) {
            MegrezLog.log(getTag() + "onStop");
            onStop();
        }
        return true;
    }
}
