/*
 * Holds one shared client that keeps the context and MApiService passed to init and builds a
 * single BabelRequestExecutor from them on demand. init must run before the first getExecutor
 * call, because the executor keeps whatever values the fields hold at that moment.
 */
package com.dianping.babel.client;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;

public class BabelClient {

    private Context context;

    private MApiService mapiService;

    private volatile BabelRequestExecutor executor;

    private BabelClient() {}

    public static BabelClient getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context, MApiService mapiService) {
        this.context = context;
        this.mapiService = mapiService;
    }
    public Context getContext() {
        return this.context;
    }
    public BabelRequestExecutor getExecutor() {
        // Double-checked locking: the volatile field lets other threads see the finished executor
        // without taking the lock once it is set.
        if (executor == null) {
            synchronized (BabelClient.class) {
                if (executor == null) {
                    executor = new BabelRequestExecutor(mapiService, context);
                }
            }
        }
        return executor;
    }

    private static class InstanceHolder {
        static BabelClient instance = new BabelClient();
    }
}
