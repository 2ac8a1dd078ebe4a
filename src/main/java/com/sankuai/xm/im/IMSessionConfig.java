package com.sankuai.xm.im;

/**
 * Which kinds of session the client keeps, each with its options.
 */
public class IMSessionConfig {
    public enum Category {
        PEER_CHAT(1), GROUP_CHAT(2), PUB_CHAT(3), KF_CUSTOM(4), KF_BUSINESS(5);

        private final int value;

        Category(int value) {
            this.value = value;
        }

        /**
         * The message category of these sessions.
         */
        public int getValue() {
            return value;
        }
    }

    public static class Option {
        private final int maxCount;

        /**
         * @param maxCount how many sessions of the category the session list holds at most
         *                 (the newest ones)
         */
        public Option(int maxCount) {
            this.maxCount = maxCount;
        }

        public int getMaxCount() {
            return maxCount;
        }
    }
}
