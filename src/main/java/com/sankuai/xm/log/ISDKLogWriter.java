package com.sankuai.xm.log;

import android.content.Context;

/**
 * Writes SDK log lines into the log directory.
 */
interface ISDKLogWriter {
    void init(String path, Context context);

    void writeLog(String level, String tag, String content);

    boolean isEncrypted();
}
