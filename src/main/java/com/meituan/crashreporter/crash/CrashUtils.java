/*
 * Two static helpers for crash text: extractUrl pulls a web page URL out of a semicolon-separated
 * log message, and signalName turns a native signal number into its name. Both return "" rather
 * than null when nothing matches.
 */
package com.meituan.crashreporter.crash;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CrashUtils {
    public static String extractUrl(String log) {
        String url = "";
        // Any exception, such as an item ending in "data=" so that fields[1] does not exist, ends
        // the whole scan and returns the URL found so far.
        try {
            if (!TextUtils.isEmpty(log) && (log.contains("Web") || log.contains("url"))) {
                String[] msgItems = log.split(";");
                for (String item : msgItems) {
                    // Every matching item is processed and url is overwritten each time, so the
                    // last item yielding an http URL wins.
                    if (item.contains("_create")) {
                        String decodeUrl = "";
                        if (item.contains("data=")) {
                            String[] fields = item.split("data=");
                            // Keeps only the text between the first and second "data=", if there
                            // is a second.
                            decodeUrl = fields[1];
                        }
                        if (decodeUrl.contains("url:")) {
                            String[] fields = decodeUrl.split("url:");
                            decodeUrl = fields[1];
                        } else if (item.contains("url=")) {
                            // With no "data=" part, the "url=" search runs on the whole item.
                            decodeUrl = (TextUtils.isEmpty(decodeUrl) ? item : decodeUrl).split("url=")[1];
                        }
                        if (!TextUtils.isEmpty(decodeUrl)) {
                            try {
                                decodeUrl = URLDecoder.decode(decodeUrl, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                // ignore
                            }

                            // Accepts both http and https, since both start with "http".
                            if (decodeUrl.startsWith("http")) {
                                if (decodeUrl.contains("?")) {
                                    // Trims, in this order: query string, anything after ")",
                                    // anything from "flags=", surrounding whitespace, then one
                                    // trailing comma.
                                    String[] urlFields = decodeUrl.split("\\?");
                                    decodeUrl = urlFields[0];
                                }
                                if (decodeUrl.contains(")")) {
                                    String[] urlFields = decodeUrl.split("\\)");
                                    decodeUrl = urlFields[0];
                                }
                                if (decodeUrl.contains("flags=")) {
                                    String[] urlFields = decodeUrl.split("flags=");
                                    decodeUrl = urlFields[0];
                                }
                                decodeUrl = decodeUrl.trim();
                                if (decodeUrl.endsWith(",")) {
                                    decodeUrl = decodeUrl.substring(0, decodeUrl.length() - 1);
                                }

                                // This only has an effect when the suffix appears without a "?"
                                // before it, since the query string was already cut.
                                if (decodeUrl.contains("&metrics_start_time")) {
                                    String[] urlFields = decodeUrl.split("&metrics_start_time");
                                    decodeUrl = urlFields[0];
                                }
                                url = decodeUrl;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return url;
    }

    /**
     * Uses Linux numbering for 1–31, e.g. 6 gives "SIGABRT" and 11 gives "SIGSEGV"; 0, negative
     * numbers and real-time signals from 32 upward give "".
     */
    public static String signalName(int signal) {
        switch (signal) {
            case 1:
                return "SIGHUP";
            case 2:
                return "SIGINT";
            case 3:
                return "SIGQUIT";
            case 4:
                return "SIGILL";
            case 5:
                return "SIGTRAP";
            case 6:
                return "SIGABRT";
            case 7:
                return "SIGBUS";
            case 8:
                return "SIGFPE";
            case 9:
                return "SIGKILL";
            case 10:
                return "SIGUSR1";
            case 11:
                return "SIGSEGV";
            case 12:
                return "SIGUSR2";
            case 13:
                return "SIGPIPE";
            case 14:
                return "SIGALRM";
            case 15:
                return "SIGTERM";
            case 16:
                return "SIGSTKFLT";
            case 17:
                return "SIGCHLD";
            case 18:
                return "SIGCONT";
            case 19:
                return "SIGSTOP";
            case 20:
                return "SIGTSTP";
            case 21:
                return "SIGTTIN";
            case 22:
                return "SIGTTOU";
            case 23:
                return "SIGURG";
            case 24:
                return "SIGXCPU";
            case 25:
                return "SIGXFSZ";
            case 26:
                return "SIGVTALRM";
            case 27:
                return "SIGPROF";
            case 28:
                return "SIGWINCH";
            case 29:
                return "SIGIO";
            case 30:
                return "SIGPWR";
            case 31:
                return "SIGSYS";
        }
        return "";
    }
}
