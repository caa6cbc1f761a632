/*
 * Date helpers built on SimpleDateFormat, using the default time zone both ways.
 */
package kd.ssc.task.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 取日期当天的开始（00:00:00）或结束（23:59:59）时间
     */
    public static Date getCurDateForm(Date date, boolean isStart) throws ParseException {
        String day = format(date, "yyyy-MM-dd");
        // Round-trips through the day text to drop the time of day. The end bound is 23:59:59 with
        // zero milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day + (isStart ? " 00:00:00" : " 23:59:59"));
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
