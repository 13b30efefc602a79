/*
 * Sends statistics events to one endpoint. Login (GAME), role update (ROLEUPDATE) and game start
 * (START) events are signed with an MD5 over their parameters and sent through RetryRequest.
 * Online duration (DUR) events are unsigned and sent once with a plain get. Duration is measured
 * from startTime, which initStartTime resets. initTimeID is set once per process and sent as
 * lifeid. A failed duration upload is saved in the onlineTimeInfo SharedPreferences under its
 * timestamp. retryOnlineTime resends those entries and deletes each one once it succeeds.
 */
package com.jaltano.sdk.union.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.TimeUtil;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.network.RetryRequest;
import com.jaltano.sdk.union.util.Cryptography;
import com.jaltano.sdk.union.util.HttpParam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadData {

    public static final String URL = "http://tj.stats.example/webapp/";

    //初始化时间ID
    private static long initTimeID = -1;
    //游戏上线时间
    private static long startTime = -1;

    /**
     * 登陆信息统计
     */
    public static void uploadLoginInfo(String appid, HashMap<String, Object> infoMapDevice, HashMap<String, Object> infoMapUser, TextHttpResponseHandler myListener) {

        Log.d("uploadLoginInfo Start");

        String event = "GAME";
        String os = "android";
        // Writes uid into the caller's map, so the caller sees the added key after this call.
        infoMapUser.put("uid", UserManager.getInstance().getUserInfo().getUid());

        String device_info = HttpParam.map2JsonString(infoMapDevice);
        Log.d("device_info:\n" + device_info);

        String user_info = HttpParam.map2JsonString(infoMapUser);
        Log.d("user_info:\n" + user_info);

        String time = TimeUtil.unixTimeString();
        // The signed string lists the parameters in alphabetical key order as key=value joined by
        // &, then the key string with no separator. Changing any value, the key order or the JSON
        // text changes the digest.
        String sign = Cryptography.md5("appid=" + appid + "&device_info=" + device_info + "&event=" + event + "&os=" + os + "&time=" + time + "&user_info=" + user_info + "YOUR_SIGN_KEY");
        Log.d("sign:" + sign);

        RequestParams params = new RequestParams();
        params.put("appid", appid);
        params.put("device_info", device_info);
        params.put("event", event);
        params.put("os", os);
        params.put("time", time);
        params.put("user_info", user_info);
        params.put("sign", sign);

        Log.d("Request body:\n" + params.toString());

        // Goes through RetryRequest with argument 1, unlike DUR events, which use a single direct
        // get.
        RetryRequest.retryGet(URL, params, 1, myListener);
    }

    /**
     * 角色信息统计
     */
    public static void uploadRoleInfo(String appid, HashMap<String, Object> infoMapDevice, HashMap<String, Object> infoMapUser, TextHttpResponseHandler myListener) {

        Log.d("uploadRoleInfo Start");

        String event = "ROLEUPDATE";
        String os = "android";
        infoMapUser.put("uid", UserManager.getInstance().getUserInfo().getUid());

        String device_info = HttpParam.map2JsonString(infoMapDevice);
        Log.d("device_info:\n" + device_info);

        String user_info = HttpParam.map2JsonString(infoMapUser);
        Log.d("user_info:\n" + user_info);

        String time = TimeUtil.unixTimeString();
        String sign = Cryptography.md5("appid=" + appid + "&device_info=" + device_info + "&event=" + event + "&os=" + os + "&time=" + time + "&user_info=" + user_info + "YOUR_SIGN_KEY");
        Log.d("sign:" + sign);

        RequestParams params = new RequestParams();
        params.put("appid", appid);
        params.put("device_info", device_info);
        params.put("event", event);
        params.put("os", os);
        params.put("time", time);
        params.put("user_info", user_info);
        params.put("sign", sign);

        Log.d("Request body:\n" + params.toString());

        RetryRequest.retryGet(URL, params, 1, myListener);
    }

    /**
     * 开始游戏
     */
    public static void uploadStartGame(String appid, HashMap<String, Object> infoMapDevice, TextHttpResponseHandler myListener) {

        Log.d("uploadStartGame");

        String event = "START";
        String os = "android";

        String device_info = HttpParam.map2JsonString(infoMapDevice);
        Log.d("device_info:\n" + device_info);

        String time = TimeUtil.unixTimeString();
        // No user_info here, so the signed string goes straight from time to the key string.
        String sign = Cryptography.md5("appid=" + appid + "&device_info=" + device_info + "&event=" + event + "&os=" + os + "&time=" + time + "YOUR_SIGN_KEY");
        Log.d("sign:" + sign);

        RequestParams params = new RequestParams();
        params.put("appid", appid);
        params.put("device_info", device_info);
        params.put("event", event);
        params.put("os", os);
        params.put("time", time);
        params.put("sign", sign);

        Log.d("Request body:\n" + params.toString());

        RetryRequest.retryGet(URL, params, 1, myListener);
    }

    /**
     * initTimeID is only set while it is negative; startTime is reset on every call. Example:
     * calls at 1000 and 1600 leave initTimeID at 1000 and startTime at 1600.
     */
    public static void initStartTime() {
        if (initTimeID < 0) {
            initTimeID = TimeUtil.unixTime(); //初始化为当前时间
        }

        startTime = TimeUtil.unixTime(); //初始化开始时间
    }

    //调用接口上传时间数据
    public static void uploadOnlineTime() {
        HashMap<String, Object> infoMapDevice = new HashMap<>();
        infoMapDevice.put("channel", SDKManager.getInstance().getChannelId());
        infoMapDevice.put("deviceid", SDKManager.getInstance().getDeviceId());
        infoMapDevice.put("device_name", SDKManager.getInstance().getDeviceName());
        infoMapDevice.put("os_version", SDKManager.getInstance().getAndroidVersion());
        infoMapDevice.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        infoMapDevice.put("imsi", SDKManager.getInstance().getIMEI());

        String device_info = HttpParam.map2JsonString(infoMapDevice); //传入map 解析成 json 格式

        // Example: startTime 1000 and now 1300 give dur 300. If initStartTime never ran, startTime
        // is -1 and the result is meaningless, but the check below drops that upload.
        long gTime = TimeUtil.unixTime() - startTime; //在线时长 , 统计上传时的时间 - 初始化的时间
        Log.i("Current : " + TimeUtil.unixTime() + " - " + startTime + " = " + gTime);

        Log.d("Online Time : " + gTime);
        String appKey = SDKManager.getInstance().getAppKey();
        String uid = UserManager.getInstance().getUserInfo().getUid();

        // When either value is unset, this call's duration is dropped and both values are
        // initialized, so the next call measures from now.
        if (initTimeID > 0 && startTime > 0) {
            // The current time is sent as st and, on failure, also becomes the storage key of the
            // saved entry.
            startOnlineTime(1, initTimeID, device_info, gTime, appKey, uid, TimeUtil.unixTime()); //统计时上传当前时间
        } else {
            initStartTime(); //重新获取
            Log.i("onUploadOnlineTime Fail , Time or ID Error , ID : " + initTimeID + " , StartTime : " + startTime);
        }
    }

    //type 1: 本次上传 , 失败时保存 ; type 2: 重发已保存的数据 , 成功时删除
    private static void startOnlineTime(final int type, final long id, final String device_info, final long gTime, final String appKey, final String uid, final long cTime){

        Log.d("uploadOnlineTime");

        RequestParams params = new RequestParams();
        params.put("event", "DUR");
        params.put("os", "android");
        params.put("appid", appKey);
        params.put("device_info", device_info);
        params.put("uid", uid);
        params.put("lifeid", id);
        params.put("dur", gTime);
        params.put("st", cTime);

        TextHttpResponseHandler callback = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A successful fresh upload restarts the duration count; a successful resend
                // removes its saved entry.
                if (type == 1) {
                    initStartTime();
                } else if (type == 2) {
                    delOnlineTimeInfo(cTime);
                }

                Log.i("Upload OnlineTime Success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed fresh upload still restarts the count, so that interval survives only
                // in the saved entry. A failed resend leaves its entry for the next retry.
                if (type == 1) {
                    initStartTime();
                    savaOnlineTimeInfo(id, device_info, gTime, appKey, uid, cTime);
                }

                Log.i("Upload OnlineTime Fail , Need To Save The Data");
            }
        };

        // A single request with no retry, unlike the signed events.
        AsyncHttpClientInstance.get(URL, params, callback);
    }

    //重发已保存的在线时长数据
    public static void retryOnlineTime(Activity mActivity){
        if (mActivity != null) {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
            Map<String, ?> map = sharedPreferences.getAll();

            if (map.size() > 0){
                Set<String> set = map.keySet();

                // Each entry is sent as its own async request, and each success deletes only its
                // own key.
                for (String str : set){
                    try {
                        String gameKey = sharedPreferences.getString(str, ""); //调用不同的key
                        // Empty values are skipped, and a malformed entry is caught below, so one
                        // bad entry does not stop the rest.
                        if (!TextUtils.isEmpty(gameKey)) {
                            JSONObject json = new JSONObject(gameKey);

                            // optLong returns 0 for a missing field, so a partial entry is still
                            // resent with zeros.
                            long id = json.optLong("id");
                            String device_info = json.optString("device_info");
                            long gTime = json.optLong("gTime");
                            String appKey = json.optString("appKey");
                            String uid = json.optString("uid");
                            long cTime = json.optLong("cTime");

                            startOnlineTime(2, id, device_info, gTime, appKey, uid, cTime);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //保存上传失败的数据 , 待重发
    private static void savaOnlineTimeInfo(long id, String device_info, long gTime, String appKey, String uid, long cTime){
        try {
            // Uses the SDK's init activity, not a passed context; if that is null, the failed
            // duration is not stored at all.
            Activity mActivity = UnionSDK.getInstance().getInitContext();
            if (mActivity != null) {
                SharedPreferences sharedPreferences = mActivity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE); //私有
                SharedPreferences.Editor editor = sharedPreferences.edit();

                JSONObject data = new JSONObject();
                data.put("id", id);
                data.put("device_info", device_info);
                data.put("gTime", gTime);
                data.put("appKey", appKey);
                data.put("uid", uid);
                data.put("cTime", cTime);

                // Two failures with the same cTime share one key, so the later one replaces the
                // earlier.
                editor.putString(String.valueOf(cTime), data.toString()); //cTime 作为唯一标识 , 重发成功后据此删除
                editor.apply();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //根据标识删除相关数据
    private static void delOnlineTimeInfo(long cTime){
        Activity mActivity = UnionSDK.getInstance().getInitContext();
        if (mActivity != null) {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE); //私有
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Builds the key with the same String.valueOf(cTime) used when saving, so it matches
            // exactly one stored entry.
            editor.remove(String.valueOf(cTime));
            editor.apply();
        }
    }
}
