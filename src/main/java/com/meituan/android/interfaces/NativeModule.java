package com.meituan.android.interfaces;

/**
 * A module: a named group of commands of one business.
 */
public interface NativeModule {
    Info getInfo();

    boolean isSupport(CommandMessage message);

    NativeCommand getCommand(CommandMessage message);

    class Info {
        private String name;
        private String version;
        private String business;

        public void setName(String name) {
            this.name = name;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setBusiness(String business) {
            this.business = business;
        }
    }
}
