/*
 * Reads the OS release string and API level straight from Build.VERSION.
 */
package com.jaltano.sdk.union.common;

import android.os.Build;

public class AndroidOSInfo {

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
