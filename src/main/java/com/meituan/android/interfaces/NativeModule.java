package com.meituan.android.interfaces;

/**
 * A module: a named group of commands of one business.
 */
public interface NativeModule {
    a getInfo();

    boolean isSupport(CommandMessage message);

    NativeCommand getCommand(CommandMessage message);

    class a {
        private String name;
        private String version;
        private String business;

        public void a(String name) {
            this.name = name;
        }

        public void b(String version) {
            this.version = version;
        }

        public void c(String business) {
            this.business = business;
        }
    }
}
