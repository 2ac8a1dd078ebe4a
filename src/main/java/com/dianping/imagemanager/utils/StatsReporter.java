/*
 * Schedules one background report ten seconds after start, sending the probed texture size and
 * external storage availability through StatsEvents.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.ImageEnvironment;

import java.util.Timer;
import java.util.TimerTask;

public class StatsReporter {
    private TimerTask reportTask = null;
    private Timer timer;

    public StatsReporter() {
    }

    public void start() {
        this.reportTask = new TimerTask() {
            public void run() {
                StatsReporter.this.reportAll();
            }
        };
        // Daemon timer so the pending task does not keep the process alive; it runs once.
        this.timer = new Timer(true);
        this.timer.schedule(this.reportTask, 10000L);
    }

    public void reportAll() {
        this.reportTextureSize();
        this.reportStorageStatus();
    }

    private void reportTextureSize() {
        // Reports only after a successful EGL probe; the fallback size set on failure is skipped.
        if (TextureSizeProbe.maxTextureSize > 0 && TextureSizeProbe.eglProbed) {
            StatsEvents.reportEvent("maxtexturesize", TextureSizeProbe.maxTextureSize, 0, 0, (int) TextureSizeProbe.probeDurationMillis);
        }
    }

    private void reportStorageStatus() {
        StatsEvents.reportEvent("externalstorageavailable", ImageEnvironment.getInstance().externalStorageAvailable ? 200 : -1, 0, 0, 0);
    }
}
