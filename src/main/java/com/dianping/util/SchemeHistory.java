package com.dianping.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The last pages opened, newest last, one line each: "show &lt;page uri&gt; &lt;time&gt; &lt;extra&gt;".
 */
public class SchemeHistory {
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
}
