package com.sankuai.meituan.android.knb.http;

/**
 * The AppMock switch of the debug menu.
 */
public final class AppMockManager {

    public static volatile boolean enbale;

    private AppMockManager() {
    }
}
