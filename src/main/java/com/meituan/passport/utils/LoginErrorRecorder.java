/*
 * Reports a failed login-code request to ExceptionMonitor under one fixed key, with the parameter
 * map turned into text by String.valueOf.
 */
package com.meituan.passport.utils;

import android.content.Context;

import com.meituan.passport.exception.monitor.ExceptionMonitor;

import java.util.Map;

/**
 * Records failed login-code requests with what was sent.
 */
public class LoginErrorRecorder {
    private static final LoginErrorRecorder INSTANCE = new LoginErrorRecorder();

    public static LoginErrorRecorder getInstance() {
        return INSTANCE;
    }

    public void record(Context context, Map<String, String> reportParam) {
        // The context is not read; a null map is reported as the text "null".
        ExceptionMonitor.getInstance().report("login_code_failed", String.valueOf(reportParam));
    }
}
