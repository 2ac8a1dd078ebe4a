package com.dianping.widget.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Business fields reported with a view's events.
 */
public class GAUserInfo {
    public final Map<String, Object> custom = new HashMap<>();

    public Map<String, Object> toMap() {
        return new HashMap<>(custom);
    }
}
