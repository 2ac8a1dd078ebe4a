package com.meituan.crashreporter.interceptor;

/** A hook of the host app into crash reporting; CrashReporter hands it out, none is set here. */
public interface CrashInterceptor {
}
