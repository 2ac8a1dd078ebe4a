/*
 * Holds static library settings. Each numeric getter enforces a floor: a value below it returns
 * the floor. Unset fields are zero, so they yield 4 picture threads, 2 big-file threads, 60000 ms
 * read and connect timeouts, and 3 retries.
 */
package com.dianping.starman;

public class StarmanConfig {

    private static boolean debugEnabled = false;

    private static boolean enabled = true;

    private static int pictureThreads;

    private static int bigFileThreads;

    private static int readTimeout;

    private static int connectTimeout;

    private static int retryLimit;

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getPictureThreads() {
        // For example, setPictureThreads(2) still yields 4, while 6 yields 6.
        return pictureThreads >= 4 ? pictureThreads : 4;
    }

    public static int getBigFileThreads() {
        return bigFileThreads >= 2 ? bigFileThreads : 2;
    }

    public static int getReadTimeout() {
        return readTimeout >= 60 * 1000 ? readTimeout : 60 * 1000;
    }

    public static int getConnectTimeout() {
        return connectTimeout >= 60 * 1000 ? connectTimeout : 60 * 1000;
    }

    public static int getRetryLimit() {
        return retryLimit >= 3 ? retryLimit : 3;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void setPictureThreads(int pictureThreads) {
        StarmanConfig.pictureThreads = pictureThreads;
    }

}
