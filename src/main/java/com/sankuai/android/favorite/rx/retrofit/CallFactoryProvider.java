/*
 * Lazily fetches one raw call factory from the shared holder and caches it in a static field for
 * every later caller.
 */
package com.sankuai.android.favorite.rx.retrofit;

import android.content.Context;

import com.meituan.android.singleton.RawCallFactoryHolder;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class CallFactoryProvider {

    private static RawCall.Factory callFactory;

    public static RawCall.Factory getCallFactory(final Context context) {
        // Double-checked: the lock is taken only until the first lookup has stored a factory.
        if (callFactory == null) {
            synchronized (CallFactoryProvider.class) {
                if (callFactory == null) {
                    callFactory = RawCallFactoryHolder.getFactory("oknv");
                }
            }
        }
        return callFactory;
    }
}
