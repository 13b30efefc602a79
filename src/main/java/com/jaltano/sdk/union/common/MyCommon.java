/*
 * Small helpers: builds the {"msg": text} object that SDK callbacks use for messages, shows a
 * short toast, and checks whether this app's process is in the foreground.
 */
package com.jaltano.sdk.union.common;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommon {

    /**
     * 构造 {"msg": text}
     */
    public static JSONObject jsonMsg(String text) {
        JSONObject data = new JSONObject();
        try {
            // put with a fixed non-null key does not fail here. A null text removes the key, which
            // leaves an empty object.
            data.put("msg", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 本应用的进程是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null. In that case, or when no process matches both
        // the package name and foreground importance, the result is false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
