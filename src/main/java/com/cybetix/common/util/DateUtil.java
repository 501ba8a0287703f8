/*
 * Gives today's year, month and day from a fresh Calendar, and does the month arithmetic a
 * calendar grid needs: how long a month is and which weekday its first day falls on, with months
 * numbered 1 to 12.
 */
package com.cybetix.common.util;

import java.util.Calendar;

/**
 * 日历用的日期计算
 */
public class DateUtil {
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份(1-12)
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 某月的天数; month 0 is December of the year before, 13 January of the year after.
     */
    public static int getMonthDays(int year, int month) {
        // Only one step of wrap is made: every month above 12 maps to January and every month
        // below 1 to December, however far out it is.
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        switch (month) {
            case 2:
                // A year divisible by 4 is a leap year unless it is divisible by 100 and not by
                // 400.
                return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * 某月第一天是星期几 (0 = 星期日)
     */
    public static int getWeekDayFromDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only the year, month and day set next decide
        // the result; Calendar months start at 0, and DAY_OF_WEEK counts Sunday as 1.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
