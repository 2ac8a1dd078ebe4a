package com.sankuai.android.spawn;

import com.sankuai.android.spawn.utils.UserLockedExceptionHandler;

/**
 * Settings of the spawn base screens.
 */
public class Spawn {

    /** Whether BaseActivity opens a Flurry session while it is visible. */
    public static boolean flurryEnabled = false;

    private static UserLockedExceptionHandler userLockedExceptionHandler = new UserLockedExceptionHandler();

    public static UserLockedExceptionHandler getUserLockedExceptionHandler() {
        return userLockedExceptionHandler;
    }
}
