/*
 * Single-method callback taking a CrashInfo; SnareConfig.Builder refuses to build without one.
 */
package com.meituan.snare;

@Deprecated
public interface Reporter {
        void report(CrashInfo info);
}
