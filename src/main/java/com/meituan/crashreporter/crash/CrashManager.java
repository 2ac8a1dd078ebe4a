/*
 * Process-wide singleton that turns caught throwables into stack-trace text and hands them to a
 * CrashUploader. init must run first: it enables reporting and starts the uploader, and until then
 * reportException drops every call.
 */
package com.meituan.crashreporter.crash;

import android.content.Context;

import com.meituan.crashreporter.CrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashManager {

    private CrashUploader reporter;
    private static volatile CrashManager instance;

    private boolean enabled;

    public static CrashManager getInstance() {
        if (instance == null) {
            synchronized (CrashManager.class) {
                if (instance == null) {
                    instance = new CrashManager();
                }
            }
        }
        return instance;
    }

    private CrashManager() {
    }

    public void init(Context context) {
        enabled = true;
        reporter = new CrashUploader(context);
        reporter.start();
    }

    /**
     * 上报堆栈
     */
    public void reportException(Throwable e, int action, String uuid, boolean immediate) {
        // Null throwables are ignored; printStackTrace writes the full trace, including causes,
        // into the string passed on with the CrashReporter handler.
        if (!enabled || reporter == null || (e == null)) return;
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        reporter.reportCrash(w.toString(), CrashReporter.getHandler(), uuid, immediate, true);
    }


}
