package com.meituan.android.common.statistics.Interface;

/** An environment whose values default to the ones read from the app itself (null here). */
public abstract class AbsEnvironment implements IEnvironment {
    @Override
    public String getAppName() {
        return null;
    }

    /** The app version; empty for the package's version name. */
    public String getAPP() {
        return null;
    }
}
