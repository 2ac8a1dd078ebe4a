/*
 * Converts between epoch milliseconds (or seconds, in the methods that multiply by 1000), Date,
 * Calendar and display strings, using the device's default time zone and locale, and derives day
 * boundaries, countdowns and lists of selectable days. Many methods first normalise a timestamp,
 * either to local midnight through the private getDate(Date) or to a bare time of day through the
 * private getTime(Date), and then compare or format the result. The shared static SimpleDateFormat
 * fields back the string parsers, while several formatters build strings by hand from Calendar
 * fields. Methods that need "now" read TimeProvider.currentTimeMillis(), except isToday and
 * getToday(), and getDateForDisplay through getToday(), which use the system clock.
 */
package com.meituan.android.base.util;

import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.meituan.android.time.TimeProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeUtils {
    /**
     * Durations in milliseconds; each product fits in int, so the int arithmetic does not overflow
     * before it is widened to long.
     */
    public static final long HALF_DAY = 12 * 60 * 60 * 1000;
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long ONE_HOUR = 60 * 60 * 1000;
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_SECOND = 1000;
    /**
     * Formatters shared by the parse and format methods below; the single-letter M and d patterns
     * print without zero padding, while MM and dd pad to two digits.
     */
    private static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("yyyy-M-d");
    private static final SimpleDateFormat DATETIME_FORMATER = new SimpleDateFormat("yyyy-M-d HH:mm");
    private static final SimpleDateFormat YEAR_MONTH_DAY_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DATE_FORMATER2 = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat TIME_FORMATER = new SimpleDateFormat("HH:mm:ss");

    private static final String SEP = "-";
    private static final String SEP_COLON = ":";
    private static final String DAY_ANOTHER = "天";
    private static final String DAY = "日";
    private static final String HOUR = "时";
    private static final String MINUTE = "分";
    private static final String SECOND = "秒";
    private static final String MONTH = "月";
    private static final String YEAR = "年";

    private static final String TODAY = "今天";
    private static final String YESTERDAY = "昨天";
    private static final String LAST_NOT_UPDATED = "上次没有更新";

    /**
     * Builds year-month-day without zero padding, so a month field of 2 and day 5 end in "-3-5".
     * Calendar.MONTH is zero-based, so % 12 + 1 maps 0..11 to 1..12 and folds a thirteenth month
     * index 12 to 1.
     */
    public static String formatDate(long timeInMillis) {
        StringBuilder sb = new StringBuilder();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) % 12 + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);

        sb.append(year).append(SEP).append(month).append(SEP).append(day);
        return sb.toString();
    }

    /**
     * Same date part as formatDate, followed by a 24-hour clock padded by getReadableTimeField, so
     * hour 9 and minute 5 end in " 09:05".
     */
    public static String formatTime(long timeInMillis) {
        StringBuilder sb = new StringBuilder();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) % 12 + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);

        sb.append(year).append(SEP).append(month).append(SEP).append(day).append(" ").append(getReadableTimeField(hour))
                .append(SEP_COLON).append(getReadableTimeField(minute));
        return sb.toString();
    }

    public static String getYearMonthDayFormatDate(long timeInMillis) {
        return YEAR_MONTH_DAY_FORMATTER.format(new Date(timeInMillis));
    }

    public static String getYearMonthDayFormatDate(Date date) {
        return YEAR_MONTH_DAY_FORMATTER.format(date);
    }

    /*
     * yyyy-M-d
     */
    public static Date getDate(String str) {
        // When the text does not parse, this returns the current time instead of throwing;
        // parseDateFromStr is the variant that signals failure with null.
        try {
            return DATE_FORMATER.parse(str);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /*
     * yyyyMMdd
     */
    @Nullable
    public static Date parseDateFromStr(String str) {
        // Parses compact eight-digit dates; text that does not parse yields null, so callers must
        // check for it.
        try {
            return DATE_FORMATER2.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }


    /**
     * Only the local clock part, padded, so hour 7 and minute 3 give "07:03".
     */
    public static String formatTimeOnly(long timeInMillis) {
        StringBuilder sb = new StringBuilder();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        sb.append(getReadableTimeField(hour)).append(SEP_COLON).append(getReadableTimeField(minute));
        return sb.toString();
    }

    /*
     * yyyy-M-d HH:mm
     */
    public static Date getTime(String str) {
        // Falls back to the current time when parsing fails, like getDate(String).
        try {
            return DATETIME_FORMATER.parse(str);
        } catch (ParseException e) {
            return new Date();
        }
    }

    @Nullable
    public static Date parseTimeFromStr(String str) {
        // Parses a bare clock time; the date fields the pattern does not set take the formatter
        // calendar's defaults, which is the epoch day in the formatter's zone.
        try {
            return TIME_FORMATER.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /*
     * YYYY-MM-dd
     */
    public static Date getYearMonthDay(String str) {
        // Falls back to the current time when parsing fails.
        try {
            return YEAR_MONTH_DAY_FORMATTER.parse(str);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static boolean isSameDay(Date startDate, Date endDate) {
        // Both dates are first cut to local midnight; the year check is needed because DAY_OF_YEAR
        // repeats every year.
        Calendar startDateCal = DateTimeUtils.getDate(startDate);
        Calendar endDateCal = DateTimeUtils.getDate(endDate);

        if ((startDateCal.get(Calendar.YEAR) == endDateCal.get(Calendar.YEAR))
                && (startDateCal.get(Calendar.DAY_OF_YEAR) == endDateCal.get(Calendar.DAY_OF_YEAR))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFirstDateBeforeNDaysOfSecond(Date firstDate, Date secondDate, int days) {
        long firstMils = firstDate.getTime();
        long secondMils = secondDate.getTime();

        // True only when firstDate is strictly earlier and the gap is below days whole 24-hour
        // spans; 24L forces long arithmetic so the product cannot overflow int. With days = 2 the
        // gap must be under 172,800,000 ms; equal dates or days <= 0 always give false.
        return firstMils < secondMils && secondMils - firstMils < days * 24L * 60 * 60 * 1000;
    }

    public static boolean isTimeAfter(Date cur, Date destDate) {
        // Compares time of day only, at second precision, because getTime(Date) drops the date;
        // equal clocks count as after here and as before in isTimeBefore, so both return true for
        // them.
        if (DateTimeUtils.getTime(cur).compareTo(DateTimeUtils.getTime(destDate)) >= 0) {
            return true;
        }
        return false;
    }

    public static boolean isTimeBefore(Date cur, Date destDate) {
        if (DateTimeUtils.getTime(cur).compareTo(DateTimeUtils.getTime(destDate)) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Local midnight of the current system-clock day, as a Calendar.
     */
    public static Calendar getToday() {
        return DateTimeUtils.getDate(new Date());
    }

    public static Calendar getToday(long timestamp) {
        return DateTimeUtils.getDate(new Date(timestamp));
    }

    /**
     * clear() wipes every field, including hour, minute, second and millisecond, so set(year,
     * month, day) leaves the calendar at 00:00:00.000 local time on that day; without the clear
     * the time of day would survive.
     */
    private static Calendar getDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(year, month, day);

        return calendar;
    }

    /**
     * Keeps hour, minute and second and discards the date: after clear() the year, month and day
     * fall back to the calendar's epoch defaults and milliseconds become zero, so times from
     * different days compare by clock alone.
     */
    private static Calendar getTime(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        calendar.clear();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar;
    }

    /**
     * 计算特定时间的当日零点时间值
     */
    public static long getBeginingTimeOfTheDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Same midnight normalisation as getDate(Date), returned as milliseconds.
        calendar.clear();
        calendar.set(year, month, day);

        return calendar.getTimeInMillis();
    }

    public static String getDateForDisplay(long dateTimeInSeconds) {
        // Input is in seconds; 0 means never updated and yields the fixed not-updated text.
        if (dateTimeInSeconds == 0) {
            return LAST_NOT_UPDATED;
        }

        long timeInMillis = dateTimeInSeconds * 1000;

        Calendar today = DateTimeUtils.getToday();

        long todayMillis = today.getTimeInMillis();
        // The start of yesterday is taken as one fixed 24-hour step back from today's midnight.
        long yesterdayMillis = todayMillis - ONE_DAY;
        StringBuilder sb = new StringBuilder();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        // 如果是今天的，显示为“今天XX:XX"
        // 如果是昨天，显示为"昨天XX:XX"
        // 如果是昨天以前的，显示为”XXXX-XX-XX XX:XX“
        if (timeInMillis >= todayMillis) {
            // Timestamps in the future also land in this branch, because only a lower bound is
            // checked.
            sb.append(TODAY).append(getReadableTimeField(hour)).append(SEP_COLON).append(getReadableTimeField(minute));
        } else if (timeInMillis >= yesterdayMillis) {
            sb.append(YESTERDAY).append(getReadableTimeField(hour)).append(SEP_COLON).append(getReadableTimeField(minute));
        } else {
            int year = date.get(Calendar.YEAR);
            int month = date.get(Calendar.MONTH) % 12 + 1;
            int day = date.get(Calendar.DAY_OF_MONTH);
            sb.append(year).append(SEP).append(month).append(SEP).append(day).append(" ").append(getReadableTimeField(hour))
                    .append(SEP_COLON).append(getReadableTimeField(minute));

        }

        return sb.toString();
    }

    public static String getMonthDay(long checkDate) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(checkDate);
        // Month and day without padding, so month field 2 and day 5 give "3-5".
        int month = date.get(Calendar.MONTH) % 12 + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        StringBuffer sb = new StringBuffer();
        sb.append(month).append(SEP).append(day);

        return sb.toString();
    }

    public static String getMonthDay2(long checkDate) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(checkDate);
        int month = date.get(Calendar.MONTH) % 12 + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        StringBuffer sb = new StringBuffer();
        // Month number, the month marker, the day number and the day-number suffix, with no
        // padding.
        sb.append(month).append(MONTH).append(day).append("号");

        return sb.toString();
    }


    public static boolean isToday(long when) {
        // Delegates to Android's DateUtils.isToday, which checks against the system clock and
        // default zone.
        return DateUtils.isToday(when);
    }

    /**
     * 返回格式化好的倒计时数组（时间戳为秒），有天数时为天，时，分，否则为时，分，秒
     * <p/>
     * 例如：1天5小时40分钟. 则返回 1天，5时，40分
     * 例如：5分钟20秒，则返回 0时，5分，20秒
     */
    public static String[] getFormatDateLine(long times) {

        // times is an absolute end point in seconds, not a duration; countDown subtracts the
        // current time from it, and an end point in the past gives null.
        long[] ts = countDown(times * 1000);
        if (ts == null) {
            return null;
        }

        String[] temp = new String[4];
        long d = ts[0];
        long h = ts[1];
        long m = ts[2];
        long s = ts[3];

        // With at least one whole day left the seconds are dropped and days lead; otherwise hours,
        // minutes and seconds are shown. Only three of the four slots are filled, so temp[3] stays
        // null. An end 90,061 s after now gives 1 day, 1 hour and 1 minute.
        if (d > 0) {
            temp[0] = d + DAY_ANOTHER;
            temp[1] = h + HOUR;
            temp[2] = m + MINUTE;
        } else {
            temp[0] = h + HOUR;
            temp[1] = m + MINUTE;
            temp[2] = s + SECOND;
        }

        return temp;
    }

    /**
     * 获取一段时间里面每个值
     */
    public static long[] count(Long endTime) {
        // endTime here is a duration in milliseconds, unlike countDown's absolute end; negative
        // input yields null and zero yields all zeros.
        if (endTime < 0) {
            return null;
        }

        long[] ts = new long[4];

        // Splits the duration into whole days, hours, minutes and seconds by successive modulus:
        // 90,061,000 ms gives 1, 1, 1, 1. The double modulus for seconds equals endTime %
        // ONE_MINUTE.
        long dayLeft = endTime / (ONE_DAY);
        long hourLeft = (endTime % ONE_DAY) / ONE_HOUR;
        long minuteLeft = (endTime % ONE_HOUR) / ONE_MINUTE;
        long secondLeft = ((endTime % ONE_HOUR) % ONE_MINUTE) / ONE_SECOND;

        ts[0] = dayLeft;
        ts[1] = hourLeft;
        ts[2] = minuteLeft;
        ts[3] = secondLeft;

        return ts;
    }

    public static long[] countDown(Long endTime) {
        // The remaining time is the end minus TimeProvider's now; an end exactly at now gives all
        // zeros and an earlier end gives null. The split works as in count.
        long currentTime = TimeProvider.currentTimeMillis();
        if (endTime < currentTime) {
            return null;
        }

        long[] ts = new long[4];

        long dayLeft = (endTime - currentTime) / (ONE_DAY);
        long hourLeft = ((endTime - currentTime) % ONE_DAY) / ONE_HOUR;
        long minuteLeft = ((endTime - currentTime) % ONE_HOUR) / ONE_MINUTE;
        long secondLeft = (((endTime - currentTime) % ONE_HOUR) % ONE_MINUTE) / ONE_SECOND;

        ts[0] = dayLeft;
        ts[1] = hourLeft;
        ts[2] = minuteLeft;
        ts[3] = secondLeft;

        return ts;
    }

    /**
     * Input in seconds; output is year.MM.dd with padded month and day, so month field 2 and day 5
     * end in ".03.05".
     */
    public static String toCouponString(long dateTimeInSeconds) {
        StringBuilder sb = new StringBuilder();
        long timeInMillis = dateTimeInSeconds * 1000;
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) % 12 + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);

        sb.append(year).append(".").append(getReadableTimeField(month)).append(".").append(getReadableTimeField(day));

        return sb.toString();
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", 12 gives "12".
     */
    private static String getReadableTimeField(int time) {
        if (time < 10) {
            return "0" + time;
        }

        return "" + time;
    }

    public static long getTimeInMillisAfterInterval(long timeInMillis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Normalises to local midnight, then Calendar.add rolls over month and year ends, and
        // negative days move backward; adding 1 to day 31 lands on the 1st of the next month.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Adds days to the local date of timeInMillis, taken at midnight as in
     * getTimeInMillisAfterInterval, and prints the result with the year, month and day markers.
     */
    public static String getExpireRefundDate(long timeInMillis, int days) {

        // 当前时间
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(TimeProvider.currentTimeMillis());
        int currentYear = currentCalendar.get(Calendar.YEAR);

        // 过期时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int year1 = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(Calendar.YEAR, year1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        int expireYear = calendar.get(Calendar.YEAR);

        StringBuilder sb = new StringBuilder();
        // The year is shown only when the shifted date's year differs from the current
        // TimeProvider year, so an addition that crosses into the next year includes it.
        if (currentYear != expireYear) {
            int year = calendar.get(Calendar.YEAR);
            int month2 = calendar.get(Calendar.MONTH) % 12 + 1;
            int day2 = calendar.get(Calendar.DAY_OF_MONTH);

            sb.append(year).append(YEAR).append(month2).append(MONTH).append(day2).append(DAY);
        } else {
            int month3 = calendar.get(Calendar.MONTH) % 12 + 1;
            int day3 = calendar.get(Calendar.DAY_OF_MONTH);

            sb.append(month3).append(MONTH).append(day3).append(DAY);
        }
        return sb.toString();
    }

    public static long now() {
        // Current time in whole seconds, truncated.
        return TimeProvider.currentTimeMillis() / ONE_SECOND;
    }

    public static boolean timeInInterval(long time, long interval) {
        // time is in seconds, and both bounds are exclusive, so time equal to now or to now +
        // interval gives false.
        long now = now();
        return time > now && time < now + interval;
    }

    public static int getDifferenceInTimeUnit(long millis, long unit) {
        // Rounds the quotient up when any remainder is left: 2,500 ms with unit 1,000 gives 2
        // remainder 500, so 3, while 2,000 gives exactly 2.
        int result = (int) (millis / unit);
        int left = (int) (millis % unit);
        if (left != 0) {
            result++;
        }
        return result;
    }

    public static String updateIntervalDescription(long updatetime) {
        // Elapsed time since updatetime; zero or negative, as for an update stamped in the future,
        // falls through to the empty string.
        long millis = TimeProvider.currentTimeMillis() - updatetime;
        if (millis > 0 && millis < DateTimeUtils.ONE_HOUR) {
            // Whole minutes, truncated, so 90 s prints 1 and anything under a minute prints 0.
            return String.format("%s分钟内", millis / DateTimeUtils.ONE_MINUTE); // 1分钟内

        } else if (millis >= DateTimeUtils.ONE_HOUR && millis < DateTimeUtils.HALF_DAY) {
            // From one hour up to under twelve, the hours are truncated: 5,400,000 ms gives 1.
            return String.format("%s小时内", millis / DateTimeUtils.ONE_HOUR); // 1小时内

        } else if (millis >= DateTimeUtils.HALF_DAY) {
            // Twelve hours or more always reads as today, however old the update is.
            return String.format("今天"); // 今天
        }
        return "";
    }

    /**
     * curTime supplies only the day, and its clock fields are replaced to form a cut-off on that
     * local day; the current TimeProvider time is compared against it, not curTime. With hourOfDay
     * 18 and zeros, this becomes true once now passes 18:00:00.000 on curTime's day.
     */
    public static boolean isBeyondSpecificDayAndTime(long curTime, int hourOfDay, int minute, int second, int millis) {
        // 获取当前的日历
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curTime);
        // 以下是设置具体过期的时间
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
        long expireTime = calendar.getTimeInMillis();

        return TimeProvider.currentTimeMillis() > expireTime;
    }

    public static String getFormatDateString(long timeInMillis) {
        // Builds a new zero-padded formatter on each call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(timeInMillis));
    }

    public static String getDotFormatDateString(long timeInMillis) {
        // Same as getFormatDateString, with dots as separators.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return simpleDateFormat.format(new Date(timeInMillis));
    }

    public static List<Long> getDayInOneMonth() {
        // Starts from today's local midnight per TimeProvider and adds fixed 24-hour steps, giving
        // 30 consecutive entries with today first.
        long nextMonth = DateTimeUtils.getToday(TimeProvider.currentTimeMillis()).getTimeInMillis();
        List<Long> calendarList = new ArrayList<Long>();
        for (int i = 0; i < 30; i++) { // 以一个月为上限
            calendarList.add(nextMonth + i * ONE_DAY);
        }
        return calendarList;
    }

    /**
     * 根据不可用的星期名称筛选日历得出实际可用日期的数组
     */
    public static List<Long> getUseDayInOneMonth(List<Long> calendarList, List<Integer> unUseDays) {

        // Works in place: matches are collected first and removed afterwards, since removing while
        // iterating calendarList would throw ConcurrentModificationException; the same, mutated
        // list is returned.
        List<Long> needToRemove = new ArrayList<Long>();
        Calendar calendar = Calendar.getInstance();
        for (Long timeInMillis : calendarList) {
            calendar.setTimeInMillis(timeInMillis);
            for (int unUseDay : unUseDays) {
                // java.util.Calendar#SUNDAY = 1
                // java.util.Calendar#SATURDAY =7
                // 但是日期的id为1-7
                if ((calendar.get(Calendar.DAY_OF_WEEK) - 1 == unUseDay)
                        || (calendar.get(Calendar.DAY_OF_WEEK) == 1 && unUseDay == 7)) {
                    // Day ids run from Monday = 1 to Sunday = 7. DAY_OF_WEEK minus 1 covers Monday
                    // (2 to 1) through Saturday (7 to 6), and Sunday (1) is matched to 7
                    // separately.
                    needToRemove.add(timeInMillis);
                    break;
                }

            }
            calendar.clear();
        }

        for (Long tobeRemoved : needToRemove) {
            // remove(Object) deletes the first element equal to the value.
            calendarList.remove(tobeRemoved);
        }

        return calendarList;
    }

    /**
     * 根据不可用的开始结束时间筛选日历得出实际可用日期的数组
     */

    public static List<Long> getRealUseDayInOneMonth(List<Long> calendarList, List<Long> unUseDayStart, List<Long> unUseDayEnd) {
        // Builds a new list and leaves calendarList unchanged.
        List<Long> useableCalendar = new ArrayList<Long>(); //不含当前起始时间结束时间的的全部可用日期，用作数据计算

        for (long currentCalendar : calendarList) {
            useableCalendar.add(currentCalendar);
            for (int j = 0; j < unUseDayStart.size(); j++) { //需要去除的时间范围
                // A day is excluded when it lies inside any start-end pair, with both ends
                // inclusive; both lists are read by the same index, so unUseDayEnd needs at least
                // as many entries as unUseDayStart.
                if (unUseDayStart.get(j) <= currentCalendar && currentCalendar <= unUseDayEnd.get(j)) {
                    // currentCalendar is a long, so it boxes to Long and selects remove(Object),
                    // deleting by equal value rather than by index.
                    useableCalendar.remove(currentCalendar);
                }
            }
        }

        return useableCalendar;
    }

    public static List<Long> getRealUnusableDayInOneMonth(List<Long> useableCalendarList) {

        // A fresh 30-day list from getDayInOneMonth, minus every value found in the usable list,
        // leaves the unusable days; usable values outside those 30 days are ignored.
        List<Long> allDayList = DateTimeUtils.getDayInOneMonth(); //当前的全部日期
        for (Long useableCalendar : useableCalendarList) {
            allDayList.remove(useableCalendar);
        }
        return allDayList;
    }
}
