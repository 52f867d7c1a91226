/*
 * Converts between Calendar objects and zero-padded "year/month/day" strings and does small date
 * arithmetic on them. dayToCalendar parses a string, getDayString formats one, and the next-day
 * and previous-day helpers round-trip through both. The other helpers compute month layout, a
 * year-month key, day gaps and the next epoch time for an "H:mm" alarm. Calendars created here
 * come from Calendar.getInstance(), so they use the default time zone and locale.
 */
package com.jaeger.justdo.utils;

import java.util.Calendar;

public class DateTimeUtils {

    public static String getToday() {
        return getDayString(Calendar.getInstance());
    }

    public static String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        return getDayString(calendar);
    }

    /**
     * Adding to DAY_OF_MONTH rolls over, so the last day of a month moves to day 1 of the next
     * month, and the year changes at year end.
     */
    public static String getNextDay(String dayString) {
        Calendar calendar = dayToCalendar(dayString);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        return getDayString(calendar);
    }

    public static String getBeforeDay(String dayString) {
        Calendar calendar = dayToCalendar(dayString);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        return getDayString(calendar);
    }

    /**
     * Changes the caller's calendar to day 1 of its month. It returns that day's weekday shifted
     * to 0 for Sunday through 6 for Saturday.
     */
    public static int getWeekDayOfMonthFirstDay(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;

        return day;
    }

    public static int getDaysOfMonth(Calendar c) {
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Needs at least three numeric parts separated by "/". Non-digits throw NumberFormatException.
     * The month is 1-based here and is shifted to Calendar's 0-based month. The time of day stays
     * at the current time.
     */
    public static Calendar dayToCalendar(String dayString) {
        String[] date = dayString.split("/");

        int year = Integer.valueOf(date[0]);
        int month = Integer.valueOf(date[1]);
        int day = Integer.valueOf(date[2]);

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        return calendar;
    }

    public static String getDayString(Calendar calendar) {
        //获取年
        int year = calendar.get(Calendar.YEAR);
        //获取月
        int month = calendar.get(Calendar.MONTH) + 1; //一月从0开始
        //获取日
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Zero padding makes string order match date order and gives the form that dayToCalendar
        // reads back.
        return String.format("%04d/%02d/%02d", year, month, day);
    }

    /**
     * Takes "H:mm" and returns epoch milliseconds for the next time that wall-clock time occurs in
     * the device's time zone. An exact match with now is not moved to tomorrow.
     */
    public static long setAlarmTime(String time) {
        int hour = Integer.valueOf(time.split(":")[0]);
        int minute = Integer.valueOf(time.split(":")[1]);

        long systemTime = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(systemTime);

        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long alarmTime = calendar.getTimeInMillis();

        // At 14:00 the input "9:30" moves to 09:30 the next day, while "15:00" stays today.
        if (alarmTime < systemTime) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            alarmTime = calendar.getTimeInMillis();
        }

        return alarmTime;

    }

    /**
     * Counts whole 24-hour spans, truncated toward zero. A gap under a day between two different
     * days of the year counts as 1, so 23:00 to 01:00 the next morning gives 1.
     */
    public static int daysOfTwo(Calendar before, Calendar after) {
        long days = (after.getTimeInMillis() - before.getTimeInMillis()) / (1000 * 60 * 60 * 24);
        if(days == 0 && (after.get(Calendar.DAY_OF_YEAR) != before.get(Calendar.DAY_OF_YEAR))) {
            days += 1;
        }
        return (int) days;
    }

    /**
     * Packs year and 1-based month into one ordered int, e.g. 1234 and month 5 give 123405.
     */
    public static int getYearAndMonth(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;

        return year * 100 + month;
    }

    public static int getDayOfMonth(Calendar cal) {
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Uses Calendar numbering: 1 is Sunday and 7 is Saturday.
     */
    public static int getDayOfWeekToday() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Returns the day of month of the Sunday that ends the current Monday-first week. That Sunday
     * can fall in the next month.
     */
    public static int getDaysOfCurrentWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);//设置每周第一天为星期一, 默认为星期天
        cal.set(Calendar.WEEK_OF_YEAR, cal.get(Calendar.WEEK_OF_YEAR));

        for(int i = 2 ; i <= 7 ; i++){
            cal.set(Calendar.DAY_OF_WEEK, i);
        }
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int lastMonthDay = cal.get(Calendar.DAY_OF_MONTH);

        return lastMonthDay;
    }

    public static void main(String[] args) {
        System.out.println(getDayOfWeekToday());
    }
}
