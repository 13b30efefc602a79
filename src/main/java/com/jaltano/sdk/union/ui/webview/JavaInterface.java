/*
 * Object exposed to the cashier web page. The page calls startPay, which records the chosen type,
 * pay type and start URL in static fields. It then asks PayManager, on the UI thread, to pay with
 * the parameters stored earlier through setPayParams. Every result is forwarded to PayManager's
 * pay callback, and code 32 also closes the cashier activity.
 */
package com.jaltano.sdk.union.ui.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.pay.PayFactory;
import com.jaltano.sdk.union.pay.PayManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台页面调用的接口 (页面中名为 JavaInterface)
 */
public class JavaInterface {

    /**
     * Static, so the values are shared by all instances and stay after the page that set them;
     * setPayParams must run before the page calls startPay.
     */
    private static String payParams;
    private static int type;
    private static String payType = "";
    private static String startUrl = "";

    private final Activity activity;

    public JavaInterface(Activity activity) {
        this.activity = activity;
    }

    public static void setPayParams(String params) {
        payParams = params;
    }

    public static int getType() {
        return type;
    }

    /**
     * "weixin" 或 "web"
     */
    public static String getPayType() {
        return payType;
    }

    public static String getStartUrl() {
        return startUrl;
    }

    /**
     * 页面选择支付方式后调用: 类型 1 为支付宝, 20 为微信, 其他为网页支付; 结果回调给 PayManager 的支付回调
     */
    @JavascriptInterface
    public void startPay(final int type, final String payType, final String startUrl) {
        JavaInterface.type = type;
        JavaInterface.payType = payType;
        JavaInterface.startUrl = startUrl;
        // JavaScript bridge calls arrive on a WebView background thread, so the payment is started
        // on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayManager.getInstance().invokePay(activity, mapPayType(type), new JSONObject(payParams), new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            PayManager.getInstance().getPayCallback().onFinished(retCode, data);
                            if (retCode == 32) {
                                activity.finish();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only 1 and 20 are mapped; any other number, such as 99, becomes UNKNOWN.
     */
    private static PayFactory.PayType mapPayType(int type) {
        switch (type) {
            case 1:
                return PayFactory.PayType.ALIPAY;
            case 20:
                return PayFactory.PayType.ZWX_PAY;
            default:
                return PayFactory.PayType.UNKNOWN;
        }
    }
}
