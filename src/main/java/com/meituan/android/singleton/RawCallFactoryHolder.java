/*
 * Keeps four lazy RawCall.Factory holders, each filled by its own setter, and resolves them by
 * key. The getters dereference the fields directly, so a factory must be set before it is first
 * requested.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public class RawCallFactoryHolder {

    private static LazySingleton<RawCall.Factory> okhttpFactory;
    private static LazySingleton<RawCall.Factory> nvnetworkFactory;
    private static LazySingleton<RawCall.Factory> oknvFactory;
    private static LazySingleton<RawCall.Factory> mapiFactory;

    public static void setOkhttpFactory(LazySingleton<RawCall.Factory> f) {
        okhttpFactory = f;
    }

    public static void setNvnetworkFactory(LazySingleton<RawCall.Factory> f) {
        nvnetworkFactory = f;
    }

    public static void setOknvFactory(LazySingleton<RawCall.Factory> f) {
        oknvFactory = f;
    }

    public static void setMapiFactory(LazySingleton<RawCall.Factory> f) {
        mapiFactory = f;
    }

    public static RawCall.Factory getDefaultFactory() {
        return oknvFactory.get();
    }

    /**
     * A null key falls back to the oknv factory, the same as getDefaultFactory. Keys are matched
     * exactly and case-sensitively, and an unknown key throws IllegalArgumentException.
     */
    public static RawCall.Factory getFactory(String key) {
        RawCall.Factory factory;

        if (key == null) {
            factory = getDefaultFactory();
        } else if (key.equals("okhttp")) {
            factory = okhttpFactory.get();
        } else if (key.equals("nvnetwork")) {
            factory = nvnetworkFactory.get();
        } else if (key.equals("oknv")) {
            factory = oknvFactory.get();
        } else if (key.equals("mapi")) {
            factory = mapiFactory.get();
        } else {
            throw new IllegalArgumentException("key:" + key + "not supported");
        }

        return factory;

    }
}
