/*
 * Formats each stats event as one line under the "imagestats" tag, prefixed with "ImageDispatcher:
 * ". The two shorter overloads funnel into the string-message one. The first passes a null
 * message, which drops the message part. The second turns its int into text.
 */
package com.dianping.imagemanager.base;

import com.dianping.imagemanager.utils.ImageLogger;

/**
 * Takes the library's stats events and writes each as one line of the image log.
 */
public class ImageDispatcher {

    public void report(long time, String name, int networkType, int tunnel, int code1, int code2, int code3, int value) {
        report(time, name, networkType, tunnel, code1, code2, code3, value, null, (String) null);
    }

    public void report(long time, String name, int networkType, int tunnel, int code1, int code2, int code3, int value, String ip, int extra) {
        report(time, name, networkType, tunnel, code1, code2, code3, value, ip, String.valueOf(extra));
    }

    public void report(long time, String name, int networkType, int tunnel, int code1, int code2, int code3, int value, String ip, String message) {
        // For example, report(t, "imagedownload", 1, 0, 200, 0, 0, 85) logs "imagedownload net=1
        // code=200,0,0 value=85 t=" followed by t.
        ImageLogger.logWithTag(ImageDispatcher.class, "imagestats", name + " net=" + networkType + " code="
                + code1 + "," + code2 + "," + code3 + " value=" + value + (message == null ? "" : " " + message) + " t=" + time);
    }
}
