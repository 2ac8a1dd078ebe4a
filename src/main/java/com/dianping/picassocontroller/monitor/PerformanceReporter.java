/*
 * Turns box page events into monitor commands through one send helper. The helper joins the host
 * id, an optional page key and an optional extra key=value part into the extend string, and passes
 * the delta as the duration field.
 */
package com.dianping.picassocontroller.monitor;

import android.content.Context;

import com.dianping.picassocontroller.vc.PageConfig;

/**
 * Box page performance reports, sent as commands of the picasso monitor: the code is 200 for a
 * success and the page's load state (negative) otherwise; the page ids go in the extend field.
 */
public class PerformanceReporter {

    public static void reportVcLoad(Context context, String hostId, String pageKey, long delta, boolean result) {
        send(context, "picassobox.vcload", result ? 200 : -1, delta, hostId, pageKey, null);
    }

    public static void reportLoadStatus(Context context, String hostId, int httpStatus, long delta, boolean pageGet) {
        send(context, "picassobox.getjs", pageGet ? 200 : -1, delta, hostId, null, "http=" + httpStatus);
    }

    public static void reportPageLoad(Context context, String hostId, String pageKey, String resultFlag, int loadState, long delta, boolean success) {
        // A failure's code is the negated load state, so load state 3 is sent as -3; a load state
        // of 0 would send code 0.
        send(context, "picassobox.pageload", success ? 200 : -loadState, delta, hostId, pageKey, "result=" + resultFlag);
    }

    public static void reportPageFinish(Context context, PageConfig page, boolean result, String resultFlag, int loadState) {
        send(context, "picassobox.pagefinish", result ? 200 : -loadState, 0, page == null ? null : page.hostId,
                page == null ? null : page.pageKey, "result=" + resultFlag);
    }

    public static void reportFmpStats(Context context, PageConfig page, float maxCost, int count, float sumCost) {
        // The largest cost is cast to long, which drops its fraction (12.7 becomes 12); the count
        // and sum go in the extend field.
        send(context, "picassobox.fmp", 200, (long) maxCost, page == null ? null : page.hostId,
                page == null ? null : page.pageKey, "count=" + count + "&sum=" + sumCost);
    }

    private static void send(Context context, String command, int code, long delta, String hostId, String pageKey, String extra) {
        if (context == null) {
            return;
        }
        // Example: hostId h1, pageKey p and extra result=ok give hostId=h1&pageKey=p&result=ok; a
        // null host id is written as the text null.
        String extend = "hostId=" + hostId + (pageKey == null ? "" : "&pageKey=" + pageKey) + (extra == null ? "" : "&" + extra);
        PicassoMonitor.getInstance(context).pv4(System.currentTimeMillis(), command, 0, 0, code, 0, 0, (int) delta, null, extend);
    }
}
