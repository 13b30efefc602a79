/*
 * Coordinates a payment in two stages through one shared instance. The first invokePay checks that
 * the logged-in user has a token, name and id. It then adds the token to the caller's params,
 * records the callback, sets the in-progress flag and opens PayActivity or WebViewActivity. The
 * second invokePay, called from those screens, picks an IPay from PayFactory, keeps it for
 * lifecycle forwarding, and runs it with the given callback. The flag must be cleared through
 * setIsPay before the second stage can proceed.
 */
package com.jaltano.sdk.union.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.pay.product.IPay;
import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.WebViewActivity;
import com.jaltano.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * True from the first invokePay until a screen calls setIsPay(false); while true, both
     * invokePay overloads return without acting.
     */
    private boolean isPay = false;

    private static PayManager instance = new PayManager();

    /**
     * Implementation from the latest second-stage call; onActivityResult and onResume reach only
     * it, and do nothing while it is null.
     */
    private IPay iPay;

    /**
     * 调用方传入的支付参数
     */
    private HashMap<String, Object> basicParams;

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    public boolean getIsPay() {
        return isPay;
    }

    private PayManager() {}

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * 调用支付
     * @param context 当前Activity
     * @param params 支付参数
     * @param callback 支付结果回调
     */
    public void invokePay(Activity context, HashMap<String, Object> params, ICallback callback) {
        // Stored before the login check, so getPayCallback returns this callback even when the
        // user check fails.
        payCallback = callback;
        basicParams = params;
        Log.d(params.toString());
        String access_token = UserManager.getInstance().getUserInfo().getAccessToken();
        String u_name = UserManager.getInstance().getUserInfo().getUserName();
        String user_id = UserManager.getInstance().getUserInfo().getUid();
        // All three user fields must be non-empty; otherwise the caller gets code 33 with a
        // re-login message.
        if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(u_name) && !TextUtils.isEmpty(user_id)) {
            // The token is written into the caller's own map, so it travels in the extras and in
            // the params given to JavaInterface.
            params.put("access_token", UserManager.getInstance().getUserInfo().getAccessToken());
            setPayParams(params);
            // Checked after setPayParams, so a repeated call still refreshes the JavaInterface
            // params before being rejected.
            if (isPay) {
                Log.e("当前正在支付中 , 禁止多次打开支付界面");
                return;
            } else {
                isPay = true;
            }
            // product and userName are URI-encoded, while type, exchange_rate and total_fee are
            // inserted as plain strings, so a missing key appears as "null".
            String payUrl = "https://pay.example/index/pay" + "?type=" + params.get("type") + "&exchange_rate=" + params.get("exchange_rate")
                    + "&total_fee=" + params.get("total_fee") + "&product="+ Uri.encode(String.valueOf(params.get("product"))) + "&userName=" + Uri.encode(UserManager.getInstance().getUserInfo().getUserName())
                    + "&sdk_version=" + "3.0" + "&sdk_type=bnsdk" + "&my_sdk_version=" + SDKManager.getInstance().getMySDKVersion();
            // The SDKManager setting chooses the native checkout screen or the web page; only the
            // web page uses payUrl.
            if (SDKManager.getIsPayActivity()) {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra(PayActivity.ORDER_INFO,HttpParam.map2JsonString(params));
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);
                Log.i("pay call , user info: " + UserManager.getInstance().getUserInfo());
                Log.i("pay url: " + payUrl);
                Log.i("启动WebViewActivity..................................................");
                intent.putExtra("PARAM_URL", payUrl);
                intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(params));
                context.startActivity(intent);
            }
        } else {
            error(context, "用户信息异常，请重新登陆", callback);
        }
    }

    /**
     * 设置支付参数
     * @param params 支付参数
     */
    private void setPayParams(final HashMap<String, Object> params) {
        // 日志中不输出access_token
        HashMap<String, Object> logParams = new HashMap<String, Object>(params);
        logParams.remove("access_token");
        Log.i("pay params: " + logParams);
        JavaInterface.setPayParams(HttpParam.map2JsonString(params));
    }

    public ICallback getPayCallback() {
        return payCallback;
    }

    private ICallback payCallback;

    /**
     * 具体调用支付
     * @param context 当前Activity
     * @param payType 支付方式
     * @param params 支付参数
     * @param callback 支付结果回调
     */
    public void invokePay(Activity context, PayFactory.PayType payType, JSONObject params, ICallback callback) {
        // Returns silently while a payment is flagged, so the callback is not called in that case.
        if (isPay) {
            return;
        }
        Log.i(getClass().getSimpleName() + ", invokePay(context, payType, prams), payType: " + payType + ", params: " + params);
        iPay = PayFactory.getInstance().getPay(payType);
        if (iPay != null) {
            if (SDKManager.getIsPayActivity()) {
                Log.d(params.toString());
                // On the native screen the params come from the JSON passed in. Otherwise the
                // context must be a WebViewActivity, and its own params replace the ones passed
                // in.
                iPay.invokePay(context, HttpParam.jsonToMap(params), callback);
            } else {
                Log.d(((WebViewActivity)context).getPayParams().toString());
                iPay.invokePay(context, ((WebViewActivity) context).getPayParams(), callback);
            }
        } else {
            Toast.makeText(context, "不支持的支付类型", Toast.LENGTH_SHORT).show();
            Log.e("invalid pay type");
            // Unsupported types are reported with the failure code 33.
            callback.onFinished(33, MyCommon.jsonMsg("不支持的支付类型"));
        }
    }

    /**
     * 支付回调
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (iPay != null) {
            iPay.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 恢复
     */
    public void onResume(Context mContext) {
        if (iPay != null) {
            iPay.onResume(mContext);
        }
    }

    /**
     * 报错
     * @param msg 错误信息
     */
    public void error(Activity context, String msg, ICallback callback) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        JSONObject ret = new JSONObject();
        try {
            ret.put("msg", msg);
            // Reports code 33 with the given msg; if building that JSON fails, a fixed failure
            // message is sent instead.
            callback.onFinished(33, ret);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFinished(33, MyCommon.jsonMsg("支付失败"));
            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }
}
