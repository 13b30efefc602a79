/*
 * Time helpers: the current Unix seconds as text, and seconds formatted as a local date and time.
 */
package com.jaltano.sdk.union.util;

import com.jaltano.sdk.union.common.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Time {

    /**
     * 当前时间, 秒
     */
    public static String unixTime() {
        return TimeUtil.unixTimeString();
    }

    /**
     * 把秒数(用户表 time 列存的值)转成可读的日期时间
     */
    public static String formatTime(long seconds) {
        // Date takes milliseconds, hence the ×1000 (90 s becomes 90000 ms). The device's default
        // time zone applies, and a new formatter on each call means none is shared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
