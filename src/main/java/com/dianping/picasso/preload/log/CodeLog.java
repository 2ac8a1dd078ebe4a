package com.dianping.picasso.preload.log;

/**
 * Where the preloader writes its log lines (the host app may hand in its own).
 */
public interface CodeLog {
    void e(Class cls, String content);

    void e(Class cls, String tag, String content);

    void i(Class cls, String content);

    void i(Class cls, String tag, String content);

    void print(String tag, String content);
}
