/*
 * Holds a calendar day as plain public fields, either today's from Calendar or one the caller
 * gives, and prints it as year-month-day with month and day padded to two digits.
 */
package com.cybetix.entity;

import java.util.Calendar;

/**
 * 日历上的日期: month 1-12, week 0 = 星期日.
 */
public class CustomDate {
    public int year;
    public int month;
    public int day;
    public int week;

    /**
     * 今天
     */
    public CustomDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives 0 to 6.
        week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * week is not computed here and stays 0; month and day are not range-checked.
     */
    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * A copy of date with another day.
     */
    public static CustomDate modifiDayForObject(CustomDate date, int day) {
        return new CustomDate(date.year, date.month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        return String.format("%d-%02d-%02d", year, month, day);
    }
}
