/*
 * Keeps four shared CategoryAdapter instances: a default one and one for each supported key. Each
 * is created by its own holder class the first time that class is used. Callers passing the same
 * key get the same adapter, so categories and flags set on it are seen by all of them.
 */
package com.meituan.android.base;

public class CategoryAdapterSingleton {

    public static CategoryAdapter getInstance() {
        return DefaultCategoryAdapterHolder.instance;
    }

    public static final String DEAL = "deal";
    public static final String AROUND_DEAL = "around_deal";
    public static final String AROUND_POI = "around_poi";

    /**
     * A null key selects the default adapter, and any key other than the three constants throws
     * IllegalArgumentException.
     */
    public static CategoryAdapter getInstance(String key) {
        if (key == null) {
            return getInstance();
        }
        if (key.equals(DEAL)) {
            return DealCategoryAdapterHolder.instance;
        }

        if (key.equals(AROUND_DEAL)) {
            return AroundDealCategoryAdapterHolder.instance;
        }

        if (key.equals(AROUND_POI)) {
            return AroundPoiCategoryAdapterHolder.instance;
        }
        throw new IllegalArgumentException("key:" + key + "not supported");
    }

    private static class DefaultCategoryAdapterHolder {
        private static CategoryAdapter instance = new CategoryAdapter();
    }

    private static class DealCategoryAdapterHolder {
        private static CategoryAdapter instance = new CategoryAdapter();
    }

    private static class AroundDealCategoryAdapterHolder {
        private static CategoryAdapter instance = new CategoryAdapter();
    }

    private static class AroundPoiCategoryAdapterHolder {
        private static CategoryAdapter instance = new CategoryAdapter();
    }

}
