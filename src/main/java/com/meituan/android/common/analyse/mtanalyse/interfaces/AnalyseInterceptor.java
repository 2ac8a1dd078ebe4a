package com.meituan.android.common.analyse.mtanalyse.interfaces;

import java.util.Map;

/** Adds its values to each event's data. */
public interface AnalyseInterceptor {
    void process(Map<String, Object> datas);
}
