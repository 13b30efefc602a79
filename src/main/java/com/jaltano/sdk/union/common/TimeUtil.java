/*
 * Gives the current wall-clock time in whole seconds since the epoch, as a long or as a decimal
 * string.
 */
package com.jaltano.sdk.union.common;

public class TimeUtil {

    /**
     * 当前时间, 秒
     */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static String unixTimeString() {
        return String.valueOf(unixTime());
    }
}
