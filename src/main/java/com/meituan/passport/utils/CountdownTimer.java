package com.meituan.passport.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The wait before another SMS code may be asked for one phone number: ticks once a second on the
 * main thread. A code marked as sent for a number keeps that number's wait running when a new
 * timer is made for it.
 */
public class CountdownTimer {
    private static final Map<String, Long> SENT_AT = new HashMap<>();

    public interface Listener {
        void showCountdown(int timeLeft);

        void resetSendButton();
    }

    private final String key;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;
    private long startedAt;

    public CountdownTimer(String key, Listener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void start(int seconds) {
        this.seconds = seconds;
        startedAt = SystemClock.elapsedRealtime();
        Long sentAt = SENT_AT.get(key);
        if (sentAt != null && startedAt - sentAt < seconds * 1000L) {
            startedAt = sentAt;
        }
        tick();
    }

    /**
     * The code for this number was sent (by the screen named tag).
     */
    public void markSent(String tag) {
        SENT_AT.put(key, startedAt);
    }

    private void tick() {
        int left = seconds - (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
        if (left <= 0) {
            listener.resetSendButton();
            return;
        }
        listener.showCountdown(left);
        handler.postDelayed(this::tick, 1000);
    }
}
