package com.dianping.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The URL schemes opened in this process, oldest first.
 */
public class SchemeHistory {
    public static final List<String> records = new ArrayList<>();
}
