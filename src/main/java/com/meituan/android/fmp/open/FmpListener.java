package com.meituan.android.fmp.open;

import java.util.Map;

/**
 * Told when a page's first-screen time is ready to report: page name, FMP (ms), when it was
 * reached, the page's status code and the custom tags of the page.
 */
public interface FmpListener {
    void onReadyToReportFmp(String page, float fmp, long fmpTimestamp, int statusCode, Map<String, String> tags);
}
