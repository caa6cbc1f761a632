/*
 * Builds text keys and a date range from the current system time in the default time zone. The day
 * and month keys come from DateUtil formatting, the year keys come from Calendar, and
 * getCurMonthRange gives a half-open range for the current month.
 */
package kd.ssc.task.business.boardv2.helper;

import java.util.Calendar;
import java.util.Date;

import kd.ssc.task.util.DateUtil;

/**
 * 看板时间维度帮助类：返回的文本拼接在共享中心id之后作为时间维度记录的选择条件
 */
public class DateHelper {

    /**
     * 当日，yyyy-MM-dd
     */
    public static String getCurDay() {
        return DateUtil.format(new Date(), "yyyy-MM-dd");
    }

    /**
     * 当月，yyyy-MM
     */
    public static String getCurMonth() {
        return DateUtil.format(new Date(), "yyyy-MM");
    }

    /**
     * 当年，yyyy
     */
    public static String getCurYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * 去年，yyyy
     */
    public static String getLastYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
    }

    /**
     * 当月范围：[本月1日 00:00, 下月1日 00:00)
     */
    public static Date[] getCurMonthRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date start = calendar.getTime();
        // The month is added after the time is zeroed, and the addition rolls over years, so in
        // December the end is 1 January of the next year.
        calendar.add(Calendar.MONTH, 1);
        return new Date[]{start, calendar.getTime()};
    }
}
