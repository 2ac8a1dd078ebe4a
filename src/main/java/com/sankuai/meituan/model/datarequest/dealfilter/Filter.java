package com.sankuai.meituan.model.datarequest.dealfilter;

import java.util.LinkedHashMap;

/**
 * One filter of a deal list: its label, the query key it sets, how it is shown ("checkbox",
 * "checklist" or "rangeselect") and its values (query value to label, in display order).
 */
public class Filter {
    private String name;
    private String key;
    private String type;
    private LinkedHashMap<String, String> values;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public LinkedHashMap<String, String> getValues() {
        return values;
    }
}
