// Stand-in for BindingX's platform manager (bindingx-core is not served): how a host finds views,
// applies property values and converts dp/px.
package com.alibaba.android.bindingx.core;

import android.view.View;

import java.util.Map;

public class e {
    private String instanceId;
    private b translator;
    private c finder;
    private d updater;

    public b a() {
        return translator;
    }

    public c b() {
        return finder;
    }

    public d c() {
        return updater;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /** a: dp to px; b: px to dp. */
    public interface b {
        double a(double value, Object... args);

        double b(double value, Object... args);
    }

    public interface c {
        View a(String ref, Object... args);
    }

    public interface d {
        void a(View target, String property, Object value, b translator, Map<String, Object> config, Object... args);
    }

    public static class a {
        private final e manager = new e();

        public a a(String instanceId) {
            manager.instanceId = instanceId;
            return this;
        }

        public a a(c finder) {
            manager.finder = finder;
            return this;
        }

        public a a(d updater) {
            manager.updater = updater;
            return this;
        }

        public a a(b translator) {
            manager.translator = translator;
            return this;
        }

        public e a() {
            return manager;
        }
    }
}
