// Stand-in for the Flurry analytics agent (not served by any registry): sessions are counted in
// memory and reported nowhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private static int openSessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    /** Sessions started and not yet ended. */
    public static synchronized int getOpenSessions() {
        return openSessions;
    }
}
