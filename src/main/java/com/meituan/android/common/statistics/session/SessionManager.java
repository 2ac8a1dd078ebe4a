package com.meituan.android.common.statistics.session;

import java.util.UUID;

/**
 * The statistics session (msid): one per run of the app, renewed when the app comes back after
 * more than 30 minutes without events.
 */
public class SessionManager {
    private static final long TIMEOUT = 30 * 60 * 1000;
    private static String session;
    private static long lastUse;

    public static synchronized String getSession() {
        long now = System.currentTimeMillis();
        if (session == null || now - lastUse > TIMEOUT) {
            session = UUID.randomUUID().toString();
        }
        lastUse = now;
        return session;
    }
}
