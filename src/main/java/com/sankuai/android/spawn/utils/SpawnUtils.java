package com.sankuai.android.spawn.utils;

import android.app.Activity;

import com.sankuai.android.spawn.Spawn;

/** Helpers the spawn libraries share with their host screens. */
public class SpawnUtils {

    public void handleException(Activity activity, Exception e) {
        Spawn.getUserLockedExceptionHandler().handle(activity, e);
    }
}
