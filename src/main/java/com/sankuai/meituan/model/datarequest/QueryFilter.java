package com.sankuai.meituan.model.datarequest;

import java.util.LinkedHashMap;
import java.util.Map;

/** The filters a list request carries: filter key to the chosen value (in choice order). */
public class QueryFilter extends LinkedHashMap<String, String> {

    public QueryFilter() {
    }

    public QueryFilter(Map<String, String> filter) {
        super(filter);
    }
}
