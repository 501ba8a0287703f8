/*
 * Formats and parses times with SimpleDateFormat under the pattern each caller passes, building a
 * new formatter on every call so none is shared between threads.
 */
package com.cybetix.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间与文字互转
 */
public class TimeUtil {
    /**
     * 按格式取当前时间
     */
    public static String getCurTime(String pattern) {
        return dateConvertStr(new Date(), pattern);
    }

    /**
     * 日期转文字; a null date gives null.
     */
    public static String dateConvertStr(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 文字转日期; text that does not parse (or null) gives null.
     */
    public static Date strConvertDate(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static Calendar strConvertCalendar(String str, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // str must parse under pattern; the parsed instant replaces the current time that
        // getInstance filled in.
        calendar.setTime(strConvertDate(str, pattern));
        return calendar;
    }
}
