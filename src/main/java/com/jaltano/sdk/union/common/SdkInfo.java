/*
 * Caches three manifest meta-data values (app key, channel id, pay sign) after the first initSdk
 * call. It also holds the screen orientation that ActivityContainer applies to each SDK screen.
 * Before initSdk the getters return their empty-string defaults, and getChannelXml can still read
 * other keys such as BN_DEBUG at any time.
 */
package com.jaltano.sdk.union.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;

/**
 * 游戏在 manifest 的 meta-data 中配置的SDK参数, 以及SDK界面的屏幕方向
 */
public class SdkInfo {

    private static final SdkInfo instance = new SdkInfo();

    private boolean isInit = false;
    private String appKey = "";
    private String channelId = "";
    private String paySign = "";
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static SdkInfo getInstance() {
        return instance;
    }

    /**
     * 只读取一次 meta-data
     */
    public void initSdk(Context context) {
        // Once the flag is set, later calls return at once, even with a different context.
        if (!isInit) {
            appKey = getChannelXml(context, "BN_APPKEY");
            channelId = getChannelXml(context, "BN_CHANNEL_ID");
            paySign = getChannelXml(context, "BN_PAY_SIGN");
            isInit = true;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * manifest 中 meta-data 的值, 未配置时为 ""
     */
    public String getChannelXml(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf is used because meta-data values may come back as Integer or
                // Boolean rather than String; a numeric value becomes its digits.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isDebugEnable(Context context) {
        // Only the exact text "true" enables debug; a boolean meta-data value true also becomes
        // "true" through String.valueOf.
        return "true".equals(instance.getChannelXml(context, "BN_DEBUG"));
    }
}
