package com.meituan.android.common.analyse.mtanalyse;

/** The old analytics pipeline; its parts (interceptors, listeners, strategy, serializer) come from a factory. */
public class Analyzer {
    /** Makes the parts of an app's analytics pipeline. */
    public interface AnalyzerFactory {
    }
}
