/*
 * Sends each call to android.util.Log, tagged with the class's simple name. The three-argument
 * forms fold their tag into the message as "tag: content", and print writes at debug level under
 * the tag it is given.
 */
package com.dianping.picasso.preload.log;

import android.util.Log;

/**
 * The default log: the Android log, tagged with the class (or the tag given).
 */
public class CodeLogImpl implements CodeLog {
    @Override
    public void e(Class cls, String content) {
        Log.e(cls.getSimpleName(), content);
    }

    @Override
    public void e(Class cls, String tag, String content) {
        Log.e(cls.getSimpleName(), tag + ": " + content);
    }

    @Override
    public void i(Class cls, String content) {
        Log.i(cls.getSimpleName(), content);
    }

    @Override
    public void i(Class cls, String tag, String content) {
        Log.i(cls.getSimpleName(), tag + ": " + content);
    }

    @Override
    public void print(String tag, String content) {
        Log.d(tag, content);
    }
}
