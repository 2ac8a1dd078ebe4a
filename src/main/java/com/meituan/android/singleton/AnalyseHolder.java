/*
 * Lazily creates one shared AnalyseInfos on the first getAnalyse and returns the same object
 * afterwards. Location handling and the request interceptor in this package read or update it.
 */
package com.meituan.android.singleton;

import com.meituan.android.base.analyse.AnalyseInfos;

public class AnalyseHolder {
    private static final LazySingleton<AnalyseInfos> instance;

    static {
        instance = new LazySingleton<AnalyseInfos>() {
            @Override
            protected AnalyseInfos create() {
                return buildAnalyse();
            }

            protected AnalyseInfos buildAnalyse() {
                return new AnalyseInfos();
            }
        };
    }

    public static AnalyseInfos getAnalyse() {
        return instance.get();
    }
}
