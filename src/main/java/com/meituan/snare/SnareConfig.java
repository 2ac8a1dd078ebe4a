/*
 * Holds crash-handling settings that only the nested Builder can create: it collects the context,
 * reporter, strategy and name, checks them in build, then calls the private constructor. The built
 * config exposes its parts through getters. Builder has no way to set provider, so it stays null.
 */
package com.meituan.snare;

import android.content.Context;
import android.text.TextUtils;

@Deprecated
public class SnareConfig {
    private Strategy strategy;
    private ExtraProvider provider;
    private Reporter reporter;
    private Context context;
    private String name;
    /**
     * Per-thread slot: each thread reads only the value it set itself, and null before that.
     */
    ThreadLocal<String> threadInfo = new ThreadLocal<>();

    private SnareConfig(Context context, String name, Strategy strategy, ExtraProvider provider, Reporter reporter) {
        this.name = name;
        this.strategy = strategy;
        this.provider = provider;
        this.reporter = reporter;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


    public ExtraProvider getProvider() {
        return provider;
    }

    public Reporter getReporter() {
        return reporter;
    }
    public Strategy getStrategy(){
        return this.strategy;
    }
    public static class Builder {
        private Strategy strategy;
        private ExtraProvider provider;
        private Reporter reporter;
        private Context context;
        private String name;

        public Builder(Context context, Reporter reporter) {
            // Keeps the application context, not the one passed in, so the config holds no
            // short-lived context; a null context throws here.
            this.context = context.getApplicationContext();
            this.reporter = reporter;
        }

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public SnareConfig build() {
            if (reporter == null) {
                throw new RuntimeException("need set reporter!!!");
            }
            if ((strategy instanceof DefaultStrategy) && TextUtils.isEmpty(name)) {
                throw new RuntimeException("DefaultStrategy need set name!!!");
            }
            return new SnareConfig(context, name, strategy, provider, reporter);
        }

    }
}
