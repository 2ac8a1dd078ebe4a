/*
 * Queues one log record per call on the shared background executor, which encodes it as UTF-8 and
 * writes it to the log file, so callers on any thread never wait on disk I/O.
 */
package com.meituan.android.common.locate.log;

import android.content.Context;

import com.meituan.android.common.locate.log.model.LogLine;
import com.meituan.android.common.locate.log.utils.LogFileUtils;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.util.BackgroundExecutor;

import java.io.File;
import java.nio.charset.Charset;

/**
 * The locate log: each record is appended as a "#tag#body#tag#" line to files/locate_log.txt, in
 * the background.
 */
public class LogFlusher {
    public static final String FILE_NAME = "locate_log.txt";

    public static void log(final String tag, final String msg) {
        final Context context = ContextProvider.getContext();
        // Without an application context there is no files directory, so the record is dropped
        // instead of being queued.
        if (context == null) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                byte[] line = new LogLine(tag, msg, null).toLogString().getBytes(Charset.forName("UTF-8"));
                LogFileUtils.writeFile(new File(context.getFilesDir(), FILE_NAME), line, false);
            }
        });
    }
}
