package com.dianping.widget.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Business fields reported with a view's events.
 */
public class GAUserInfo {
    public final Map<String, Object> custom = new HashMap<>();
    /** Position of the view among its siblings (a pager's page), when it has one. */
    public Integer index;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(custom);
        if (index != null) {
            map.put("index", index);
        }
        return map;
    }
}
