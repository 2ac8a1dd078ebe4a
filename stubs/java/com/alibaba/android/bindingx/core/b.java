// Stand-in for BindingX's property interceptors (bindingx-core is not served): views that want to
// see every statically applied property value register here.
package com.alibaba.android.bindingx.core;

import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class b {
    private static final b INSTANCE = new b();
    private final List<a> interceptors = new CopyOnWriteArrayList<>();

    public static b a() {
        return INSTANCE;
    }

    public List<a> b() {
        return interceptors;
    }

    public interface a {
        void a(View view, String property, Object value, e.b translator, Map<String, Object> config, Object... args);
    }
}
