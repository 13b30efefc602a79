/*
 * Creates an order through PayAction with the type from JavaInterface, then starts payment in one
 * of three ways. It launches the returned URL as a view intent, or loads it in an off-screen
 * WebView until a redirect reaches a launchable URL, or shows it in PayWebViewActivity. No result
 * comes back from those screens, so isPaying or isWeb marks that one was opened. onResume then
 * asks the server about trade_no two seconds later. The order URL and trade number are static,
 * while the flags, web and mActivity belong to each instance.
 */
package com.jaltano.sdk.union.pay.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.webview.COMMON_URL;
import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.PayWebViewActivity;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonH5Pay extends IPay {
    /**
     * These are static, so the latest order from any instance overwrites them, and checkingOrder
     * queries whichever trade_no was stored last.
     */
    private static String prepay_url;
    private static String trade_no;
    /**
     * Not added to any layout here; it only follows the page's redirects until onPageStarted sees
     * a URL it can launch.
     */
    private WebView web;
    /**
     * isPaying and isWeb mark that a payment page or app was opened. onResume queries the order
     * only while one is set, and the query's answer clears them.
     */
    private boolean isPaying = false;
    private boolean isWeb = false;
    /**
     * Used to launch the pay app, and finished when the order query fails on the network.
     */
    private Activity mActivity;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void invokePay(final Activity context, HashMap<String, Object> params, ICallback callback) {
        // IPay.invokePay has an empty body, so this call adds nothing to the flow.
        super.invokePay(context, params, callback);

        payCallback = callback;
        mActivity = context;
        PayAction.getInstance().requestOrder(context, JavaInterface.getType(), params, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(CommonH5Pay.class.getSimpleName() + ", requestOrder, retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    case 38:
                        // optString gives an empty string for a missing key; only the weixin
                        // branch checks the URL for emptiness.
                        prepay_url = data.optString("url");
                        trade_no = data.optString("jh_trade_no");
                        // A pay type other than weixin or web takes neither branch, so no callback
                        // is sent and no flag is set.
                        if (JavaInterface.getPayType().equals("weixin")) {
                            if (!TextUtils.isEmpty(prepay_url)) {
                                // A URL already in the app scheme, or one starting with the
                                // configured start URL, is launched directly; anything else is
                                // loaded so its redirects can be watched.
                                if (prepay_url.startsWith("weixin://wap/pay?")) {
                                    startPay(prepay_url);
                                } else if (prepay_url.startsWith(JavaInterface.getStartUrl())) {
                                    startPay(prepay_url);
                                } else {
                                    // JavaScript and the client are set on this new view after
                                    // loadUrl has been called.
                                    web = new WebView(context);
                                    web.loadUrl(prepay_url);
                                    web.getSettings().setJavaScriptEnabled(true);
                                    web.setWebViewClient(new MyWebViewClient());
                                }
                            } else {
                                payCallback.onFinished(33, getJsonData("Url为空"));
                            }
                        } else if (JavaInterface.getPayType().equals("web")) {
                            Intent intent = new Intent(context, PayWebViewActivity.class);
                            intent.putExtra("PARAM_URL", prepay_url);
                            context.startActivity(intent);
                            // Set only after startActivity returns, so coming back from
                            // PayWebViewActivity triggers the order query in onResume.
                            isWeb = true;
                        }
                        break;

                    case 39:
                        // An order-creation failure from requestOrder keeps its msg and is
                        // reported as 33.
                        payCallback.onFinished(33, data);
                        break;

                    default:
                        payCallback.onFinished(36, MyCommon.jsonMsg("网络异常~"));
                        break;
                }
            }
        });
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onResume(Context mContext) {
        // Every resume while a flag is set schedules a query. For example, returning from the pay
        // app with isPaying true queries two seconds later. The flags clear only when that query
        // answers, so resumes in between schedule further queries.
        if (isWeb || isPaying) {
            checkingOrder();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reached when the loaded page redirects to the app scheme; the view is destroyed
            // after the launch attempt whether it worked or not.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    mActivity.startActivity(intent);
                    isPaying = true;
                } catch (ActivityNotFoundException e) {
                    // isPaying stays false here, so onResume will not query this order.
                    payCallback.onFinished(33, getJsonData("未找到可以打开支付的应用"));
                }
                web.destroy();
            } else if (url.startsWith(JavaInterface.getStartUrl())) {
                // startPay launches the start URL and sets isPaying on success; the WebView is no
                // longer needed either way.
                startPay(url);
                web.destroy();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Each reported load error sends 36, so several errors produce several callbacks.
            payCallback.onFinished(36, getJsonData("加载失败"));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The page load is cancelled on any SSL error, and no callback is sent for it.
            handler.cancel();
        }
    }

    /**
     * The key is a non-null literal, so put cannot fail here and the result always holds msg.
     */
    private JSONObject getJsonData(String text) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg", text);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * The Handler binds to the calling thread's looper, which for onResume is the activity's
     * thread. The query is posted 2000 ms later rather than sent at once.
     */
    private void checkingOrder() {
        // 定义一个Handler
        Handler handler = new Handler();
        // 定义一个Runnable
        Runnable runnable = new Runnable() {
            public void run() {
                // 执行的操作
                RequestParams params = new RequestParams();
                // trade_no is the static value from the last order; it is null if no order reply
                // has been stored.
                params.put("order_sn", trade_no);
                AsyncHttpClientInstance.get(COMMON_URL.getPayUrl("CHECKING_ORDER_URL"), params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String jsonData) {
                        try {
                            JSONObject obj = new JSONObject(jsonData);
                            // obj.get throws JSONException when ret or content is missing, which
                            // lands in the catch below with code 34.
                            String ret = obj.get("ret").toString();
                            String content = obj.get("content").toString();

                            // Content is compared as text. A 1 gives 34 with a closed message, 2,
                            // 3 and 4 give 32, and anything else gives 34.
                            switch (content) {
                                case "1":
                                    payCallback.onFinished(34, getJsonData("支付关闭,结果以游戏币到账为准"));
                                    break;
                                case "2":
                                case "3":
                                case "4":
                                    payCallback.onFinished(32, getJsonData("支付成功"));
                                    break;
                                default:
                                    payCallback.onFinished(34, getJsonData("查询订单异常,结果以游戏币到账为准"));
                            }
                            // Cleared after any parsed answer so later resumes stop querying this
                            // order.
                            isPaying = false;
                            isWeb = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isPaying = false;
                            isWeb = false;
                            payCallback.onFinished(34, getJsonData("查询订单异常,结果以游戏币到账为准"));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        isPaying = false;
                        isWeb = false;
                        // The activity is finished before the failure callback fires.
                        mActivity.finish();
                        payCallback.onFinished(34, getJsonData("查询订单失败,网络异常~"));
                    }
                });
            }
        };
        // 开始执行
        handler.postDelayed(runnable, 2000);
    }

    /**
     * When no installed app handles the URL's scheme, the payment fails with 33. isPaying is set
     * only after a successful start.
     */
    private void startPay(String prepay_url) {
        // The URL's scheme decides which installed app receives the ACTION_VIEW intent.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(prepay_url));
        try {
            mActivity.startActivity(intent);
            isPaying = true;
        } catch (ActivityNotFoundException e) {
            payCallback.onFinished(33, getJsonData("未找到可以打开支付的应用"));
        }
    }
}
