/*
 * Gathers device identifiers and network details for the SDK: a stored random ID, a name-based
 * UUID from the Android ID plus the model, the IMEI, the model, the first non-loopback IPv4
 * address and the Wi-Fi MAC. A lazily created singleton holds the application context. getADID
 * caches its ID both in memory and in SharedPreferences, so the ID stays the same across launches
 * until app data is cleared.
 */
package com.jaltano.sdk.union.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * The application context is stored, so this static reference does not hold an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static DeviceInfo instance;
    private final Context context;
    private String adId;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Not synchronized; the first caller's context is kept and later contexts are ignored.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * 获取一次广告ID并保存: 没有广告ID服务时为随机UUID, 存在SDK的SharedPreferences中
     */
    public String getADID() {
        // Checks memory first, then SharedPreferences, then makes a new random UUID saved with
        // apply, so the value is created only once while the preferences survive.
        if (TextUtils.isEmpty(adId)) {
            SharedPreferences sp = context.getSharedPreferences("bn_device_info", Context.MODE_PRIVATE);
            adId = sp.getString("ad_id", "");
            if (TextUtils.isEmpty(adId)) {
                adId = UUID.randomUUID().toString();
                sp.edit().putString("ad_id", adId).apply();
            }
        }
        return adId;
    }

    /**
     * 已保存的广告ID
     */
    public String getAD_ID() {
        // Returns null until getADID has run once in this process, because this method never reads
        // the preferences itself.
        return adId;
    }

    /**
     * 由 AndroidID 和机型得出的固定设备码
     */
    public String getDeviceUUID() {
        // nameUUIDFromBytes builds a version 3 UUID, so the same Android ID and model always give
        // the same string; getBytes uses the platform charset.
        return UUID.nameUUIDFromBytes((getAndroidID() + Build.MODEL).getBytes()).toString();
    }

    public String getAndroidID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 系统拒绝时为 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw a SecurityException without phone permission; the catch turns
            // that, or any other exception, into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getLocalIpAddress() {
        try {
            // Returns the first match in the enumeration order of interfaces, so when several
            // interfaces are up, the system's order decides which address is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public String getMACAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }
}
