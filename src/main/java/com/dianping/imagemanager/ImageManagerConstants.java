package com.dianping.imagemanager;

public class ImageManagerConstants {

    /**
     * How long a downloaded image file stays good in the disk cache.
     */
    public enum CacheDuration {
        ONE_DAY(86400000L), ONE_WEEK(7 * 86400000L), HALF_MONTH(15 * 86400000L), ONE_MONTH(30 * 86400000L),
        FOREVER(0L);

        private final long value;

        CacheDuration(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }
}
