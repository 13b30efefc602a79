/*
 * Places an order through PayAction with pay type 1, then passes the returned order string to the
 * Alipay PayTask and turns its result into a callback code. invokePay stores the caller's callback
 * in payCallback. requestOrder answers asynchronously, and on code 38 invokeAlipay runs
 * PayTask.pay on a new thread, because that call blocks. The raw result travels back as a
 * SDK_PAY_FLAG message to payHandler, which parses it with PayResult and calls payCallback on the
 * handler's thread.
 */
package com.jaltano.sdk.union.pay.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.util.alipay.PayResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付宝支付类
 */
public class AliPay extends IPay {

    // 支付宝
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Nothing in this class sends this flag; the handler only logs it.
     */
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Built without a Looper, the handler binds to the looper of the thread that creates this
     * AliPay, so handleMessage and every payCallback call made from it run there rather than on
     * the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the raw string returned by PayTask.pay; PayResult splits it into
                    // result, status and memo.
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.d("alipay payResult: " + payResult);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Log.d("alipay success");
                        // Success passes null data, so the caller gets no msg object with code 32.
                        payCallback.onFinished(32, null);
                    } else {
                        // Every non-9000 case sends an object with a msg key; an empty or null
                        // memo becomes an empty string.
                        JSONObject data = new JSONObject();
                        try {
                            if (!TextUtils.isEmpty(memo)) {
                                data.put("msg", memo);
                            } else {
                                data.put("msg", "");
                            }
                        } catch (Exception e) {
                        }

                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Log.d("alipay in process");
                            // 8000, which means the result is still waiting for confirmation, is
                            // reported as 37 rather than as a failure.
                            payCallback.onFinished(37, data);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Log.d("alipay fail");
                            // 6001 gets its own code, 34, separate from the generic failure.
                            payCallback.onFinished(34, data);
                        } else {
                            // 其他值就可以判断为支付失败
                            Log.d("alipay fail");
                            // Any other status ends as 33, including a null status, since
                            // TextUtils.equals accepts null.
                            payCallback.onFinished(33, data);
                        }
                    }
                    break;
                case SDK_CHECK_FLAG:
                    Log.d("alipay, check result");
                    break;
                default:
                    Log.d("alipay fail.");
                    break;
            }
        }
    };


    @Override
    public void invokePay(final Activity context, HashMap<String, Object> params, ICallback callback) {
        Log.i(getClass().getSimpleName() + ", invokePay, params: " + params);
        // Stored before the order request so the asynchronous branches below can reach it; a
        // second call replaces it.
        payCallback = callback;
        // Type 1 falls in mapPayType's TEN_PAY case, which is neither ZWX_PAY nor UNKNOWN, so
        // requestOrder wraps the server's content under the key order, which is read below.
        PayAction.getInstance().requestOrder(context, 1, params, new ICallback() {

            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(AliPay.class.getSimpleName() + ", requestOrder, retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    case 38:
                        // optString yields an empty string when order is absent, and that string
                        // is still passed to PayTask.
                        String payInfo = data.optString("order");
                        invokeAlipay(context, payInfo);
                        break;

                    case 39:
                        // A 39 carries the server's or requestOrder's own msg through unchanged,
                        // under code 33.
                        payCallback.onFinished(33, data);
                        break;

                    default:
                        // Any other code, such as 36 from a network failure, becomes 36 with a
                        // fixed network-error message.
                        payCallback.onFinished(36, MyCommon.jsonMsg("网络异常~"));
                        break;
                }
            }
        });
    }

    private void invokeAlipay(final Activity context, final String payInfo) {
        Log.i(getClass().getSimpleName() + ", invokeAlipay, payInfo: " + payInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, false);

                // The result is posted to payHandler instead of used here, because this code runs
                // on the worker thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The Alipay result comes back through payHandler, so activity results need no handling here.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
