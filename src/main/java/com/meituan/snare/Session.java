/*
 * Holds one session per process: a random uuid and the tombstone directory. The directory starts
 * under java.io.tmpdir and moves to the app's files directory when init gets a context.
 */
package com.meituan.snare;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/** This run of the process: its id and where its tombstone goes (files/snare). */
class Session {
    private static final Session INSTANCE = new Session();
    private final String uuid = UUID.randomUUID().toString();
    private File dir = new File(System.getProperty("java.io.tmpdir"), "snare");

    static Session getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        if (context != null) {
            dir = new File(context.getFilesDir(), "snare");
        }
        dir.mkdirs();
    }

    String getUuid() {
        return uuid;
    }

    String getTombstonePath() {
        // The directory is read at call time, so a call before init points into the temporary
        // directory.
        return new File(dir, "tombstone_" + uuid).getPath();
    }
}
