/*
 * Exposes a volatile static Application; getApplication returns null until the field is assigned.
 */
package com.meituan.android.singleton;

import android.app.Application;

public class ApplicationHolder {
    private static volatile Application application;

    public static Application getApplication() {
        return application;
    }
}
