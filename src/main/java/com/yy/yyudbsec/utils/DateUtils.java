/*
 * Formats epoch milliseconds and parses date strings, building a new SimpleDateFormat on every
 * call.
 */
package com.yy.yyudbsec.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    /**
     * 根据格式格式化日期字符串
     *
     * @param format 格式化模板
     * @param time   时间毫秒数
     * @return 按模板格式化后的日期字符串
     */
    public static String formatDate(String format, Long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // A null time throws NullPointerException when it is unboxed.
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    public static Date parseDate(String strDate, String dateFormat) {
        // An unparsable string or an invalid pattern makes this return null instead of throwing.
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            date = format.parse(strDate);
        } catch (Exception e) {
            date = null;
        }
        return date;
    }
}
