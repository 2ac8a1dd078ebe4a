/*
 * Named, shared date formatters in fixed patterns, all built for the Chinese locale so weekday and
 * other text fields come out in Chinese. Each constant wraps one SimpleDateFormat that callers use
 * only through its format method.
 */
package com.sankuai.meituan.review.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatters {
    public static final DateFormatter monthDayChinese = new DateFormatter("MM月dd日", Locale.CHINA);
    public static final DateFormatter shortMonthDayChinese = new DateFormatter("M月d日", Locale.CHINA);
    public static final DateFormatter dayOfMonthChinese = new DateFormatter("dd日", Locale.CHINA);
    public static final DateFormatter fullDateChinese = new DateFormatter("yyyy年MM月dd日", Locale.CHINA);
    public static final DateFormatter yearMonthChinese = new DateFormatter("yyyy年M月", Locale.CHINA);
    /**
     * With Locale.CHINA, "EEEE" gives the full Chinese weekday name and "E" below gives the short
     * form.
     */
    public static final DateFormatter weekdayFull = new DateFormatter("EEEE", Locale.CHINA);
    public static final DateFormatter monthDayTimeChinese = new DateFormatter("MM月dd日 HH:mm", Locale.CHINA);
    public static final DateFormatter isoDate = new DateFormatter("yyyy-MM-dd", Locale.CHINA);
    public static final DateFormatter isoYearMonth = new DateFormatter("yyyy-MM", Locale.CHINA);
    public static final DateFormatter time = new DateFormatter("HH:mm", Locale.CHINA);
    public static final DateFormatter monthDay = new DateFormatter("MM-dd", Locale.CHINA);
    public static final DateFormatter monthDotDay = new DateFormatter("MM.dd", Locale.CHINA);
    public static final DateFormatter weekdayShort = new DateFormatter("E", Locale.CHINA);
    public static final DateFormatter compactDate = new DateFormatter("yyyyMMdd", Locale.CHINA);
    public static final DateFormatter dateTime = new DateFormatter("yyyy-MM-dd HH:mm", Locale.CHINA);


    /**
     * Holds one SimpleDateFormat, which is created in the constructor and kept for the object's
     * life; the class exposes only formatting, never parsing.
     */
    public static class DateFormatter {
        private SimpleDateFormat formatter = null;

        /**
         * Without a locale argument, SimpleDateFormat uses the device's default locale, so text
         * fields can differ from the shared constants above.
         */
        public DateFormatter(String pattern) {
            formatter = new SimpleDateFormat(pattern);
        }

        public DateFormatter(String pattern, Locale locale) {
            formatter = new SimpleDateFormat(pattern, locale);
        }

        /**
         * SimpleDateFormat keeps mutable state while formatting, so this method is synchronized to
         * stop threads that share a static instance from corrupting each other's output.
         */
        public synchronized String format(Date date) {
            return formatter.format(date);
        }
    }
}
