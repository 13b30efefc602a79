/*
 * Defines the default hooks a payment method extends, each with an empty body, plus PayAction, one
 * shared helper that creates an order on the server. requestOrder serializes the order and device
 * data and hashes them together with the SDK's pay sign. It then posts the result to the pay URL
 * for the given type and reports back through the supplied callback. The codes are 38 when an
 * order was created, 39 when it was refused or unreadable, and 36 when the request failed.
 * Subclasses keep their caller's callback in payCallback and react to those codes.
 */
package com.jaltano.sdk.union.pay.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.pay.PayFactory;
import com.jaltano.sdk.union.ui.webview.COMMON_URL;
import com.jaltano.sdk.union.util.Cryptography;
import com.jaltano.sdk.union.util.HttpParam;
import com.jaltano.sdk.union.util.Time;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class IPay {
    public static final String TAG = "YOUYUN";
    /**
     * Set by subclasses in invokePay and read later by their asynchronous handlers; a new
     * invokePay replaces the previous callback.
     */
    protected ICallback payCallback = null;

    /**
     * Default does nothing; subclasses override it, and CommonH5Pay's call to super therefore has
     * no effect.
     */
    public void invokePay(Activity context, HashMap<String, Object> params, ICallback callback) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Default does nothing; CommonH5Pay overrides it to query the pending order.
     */
    public void onResume(Context mContext) {

    }

    public static class PayAction {
        /**
         * Created eagerly and reached only through getInstance, since the constructor is private.
         */
        private static PayAction instance = new PayAction();

        private PayAction() {
        }

        public static PayAction getInstance() {
            return instance;
        }

        public void requestOrder(final Activity context, final int payType, HashMap<String, Object> orderParams, final ICallback callback) {
            Log.i("IPay, requestOrder, params from web: " + orderParams);
            // The same timestamp goes into both the hashed text and the request, so the two agree.
            String unixTime = Time.unixTime();
            String jhAppID = SdkInfo.getInstance().getAppKey();

            // sdk extra data
            HashMap<String, Object> extraParams = getExtraParam();
            // These exact strings are both hashed and sent, so any change to one must be made to
            // the other.
            String extraString = HttpParam.map2JsonURLEncodeString(extraParams);
            String orderString = HttpParam.map2JsonURLEncodeString(orderParams);

            String message = null;
            try {
                // The field order here defines the hashed text. jh_sign is part of it but is not
                // sent as a parameter. If building the text throws, the method logs and returns
                // without calling the callback, so the caller hears nothing.
                message = "order_data=" + orderString + "&extra_data=" + extraString + "&jh_app_id=" + jhAppID + "&jh_sign=" + SDKManager.getInstance().getPaySign() + "&time=" + unixTime;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("requestOrder error: " + e.getMessage());
                return;
            }

            // The md5 of message is sent as sign alongside the plain fields.
            String sign = Cryptography.md5(message);

            RequestParams requestParams = new RequestParams();
            requestParams.put("extra_data", extraString);
            requestParams.put("order_data", orderString);
            requestParams.put("sign", sign);
            requestParams.put("type", payType);
            requestParams.put("jh_app_id", jhAppID);
            requestParams.put("time", unixTime);
            Log.i("orderParams: " + orderParams);
            Log.i("extraParams: " + extraParams);
            Log.i("requestParams: " + requestParams);
            Log.i("sign: " + sign);

            // For example, pay type 1 posts to the PAY_URL value followed by 1.
            String url = COMMON_URL.getPayUrl("PAY_URL") + payType;
            AsyncHttpClientInstance.post(url, requestParams, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, final Header[] headers, String jsonData) {
                    Log.i("requestOrder, server response: " + jsonData);
                    try {
                        JSONObject data = new JSONObject(jsonData);
                        // A missing ret reads as 0 and takes the failure branch. There, a missing
                        // msg makes getString throw, and the catch answers 39 with a generic
                        // message.
                        int ret = data.optInt("ret", 0);
                        if (ret == 1) {// 创建订单成功，调用SDK进行支付
                            // Type 20 maps to ZWX_PAY and succeeds only when the package check
                            // finds com.tencent.mm; otherwise 39 is sent even though the server
                            // created the order.
                            if (mapPayType(payType) == PayFactory.PayType.ZWX_PAY) {
                                if (isWeixinAvilible(context) == true) {
                                    callback.onFinished(38, data);
                                } else {
                                    JSONObject msg = new JSONObject();
                                    msg.put("msg", "请确认 是否已安装微信客户端");
                                    callback.onFinished(39, msg);
                                }
                            } else if (mapPayType(payType) == PayFactory.PayType.UNKNOWN) {
                                // Types absent from mapPayType pass the whole response, so a
                                // caller can read fields such as url straight from it.
                                callback.onFinished(38, data);
                            } else {
                                JSONObject json = new JSONObject();
                                // Other mapped types, such as the 1 passed by AliPay, get only
                                // content, wrapped under order; a missing content throws and ends
                                // as 39.
                                json.put("order", data.getString("content"));
                                callback.onFinished(38, json);
                            }
                        } else {// 创建订单失败，提示服务器返回的错误信息
                            JSONObject msg = new JSONObject();
                            msg.put("msg", data.getString("msg"));
                            callback.onFinished(39, msg);
                        }

                    } catch (Exception e) {
                        // Also catches a body that is not JSON at all.
                        callback.onFinished(39, MyCommon.jsonMsg("下单失败,订单异常"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String errorBody, Throwable exception) {
                    exception.printStackTrace();
                    Log.e("connect to server fail, header: " + Arrays.toString(headers) + "\n, errorBody: " + errorBody + ", exception: " + exception.getMessage());
                    // Any HTTP or connection failure reaches the caller as 36.
                    callback.onFinished(36, MyCommon.jsonMsg("网络异常~"));
                }
            });
        }

        /**
         * Built fresh for each order so the current device and SDK values are sent.
         */
        private HashMap<String, Object> getExtraParam() {
            HashMap<String, Object> extraParam = new HashMap<String, Object>();
            extraParam.put("jh_channel", SDKManager.getInstance().getChannelId());
            extraParam.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
            extraParam.put("imei", SDKManager.getInstance().getIMEI());
            extraParam.put("os", "Android");
            extraParam.put("device_id", SDKManager.getInstance().getDeviceId());
            extraParam.put("ad_id", SDKManager.getInstance().getADID());
            extraParam.put("and_id", SDKManager.getInstance().getAndroidID());
            extraParam.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            extraParam.put("android_version", SDKManager.getInstance().getAndroidVersion());
            Log.d("==== IPay getExtraParam: " + extraParam);
            return extraParam;
        }

        /**
         * Returns gameData unchanged; context is not used.
         */
        public Bundle getOrderParam(Activity context, Bundle gameData) {
            return gameData;
        }

        /**
         * Only the listed numbers map to named types. For example, 20 gives ZWX_PAY, while 4 or 9
         * give UNKNOWN.
         */
        private PayFactory.PayType mapPayType(int paytype) {
            PayFactory.PayType ret = null;
            switch (paytype) {
                case 0:
                    ret = PayFactory.PayType.ALIPAY;
                    break;
                case 6:
                    ret = PayFactory.PayType.WEIXIN_PAY;
                    break;
                case 20:
                    ret = PayFactory.PayType.ZWX_PAY;
                    break;
                case 7:
                    ret = PayFactory.PayType.LIAOLIAO_PAY;
                    break;
                case 5:
                    ret = PayFactory.PayType.YIBAO_PAY;
                    break;
                case 1:
                    ret = PayFactory.PayType.TEN_PAY;
                    break;
                case 3:
                    ret = PayFactory.PayType.WANYIN_PAY;
                    break;
                case 2:
                    ret = PayFactory.PayType.UNION_PAY;
                    break;
                default:
                    ret = PayFactory.PayType.UNKNOWN;
                    break;
            }
            return ret;
        }

        /**
         * Scans every installed package for the exact name com.tencent.mm; a null list counts as
         * not installed.
         */
        private static boolean isWeixinAvilible(Context context) {
            final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }
            return false;
        }

    }
}
