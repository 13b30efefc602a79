/*
 * Runs a WeChat web payment. It requests an order through PayAction and loads the returned payment
 * page in a WebView. When that page navigates to a weixin pay URL, it hands the URL to the system
 * with an ACTION_VIEW intent and marks the payment as in progress. On the next onResume with that
 * mark set, it waits one second, asks the server for the order status using the cached trade
 * number, and reports through the callback given to invokePay. The fields isPaying, web and
 * mActivity are shared by invokePay, the WebView client and onResume, so these steps only work in
 * that order.
 */
package com.jaltano.sdk.union.pay.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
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

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZwxPay extends IPay {

    private boolean isPaying = false; //调起微信后置为true , onResume时据此查询订单

    private WebView web;

    private Activity mActivity;

    /**
     * Static, so a later order from any instance overwrites the earlier one.
     */
    private static String prepay_url; //缓存支付地址

    /**
     * Static like prepay_url; onResume always queries whichever order number was stored last.
     */
    private static String trade_no; //缓存订单号

    @Override
    public void invokePay(final Activity context, HashMap<String, Object> infoMap, ICallback callback) {
        super.invokePay(context, infoMap, callback);

        // Kept so the WebView client and onResume can report after invokePay has returned.
        payCallback = callback;

        mActivity = context;

        PayAction.getInstance().requestOrder(context, 20, infoMap, new ICallback() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(ZwxPay.class.getSimpleName() + ", requestOrder, retCode: " + retCode + ", data: " + data);

                // 38 loads the payment page, 39 is passed on as 33 with the server's own data, and
                // any other code becomes 36 with a network error message.
                switch (retCode){
                    case 38 : //下单成功
                        prepay_url = data.optString("url"); //订单地址
                        trade_no = data.optString("jh_trade_no"); //第三方返回的订单号

                        // The WebView is not added to any layout here; it only follows the payment
                        // page so onPageStarted can catch the weixin URL.
                        web = new WebView(context);
                        web.loadUrl(prepay_url);
                        web.getSettings().setJavaScriptEnabled(true); //支持js
                        web.setWebViewClient(new MyWebViewClient()); //覆盖WebView默认通过系统浏览器访问页面,无法控制
                        break;
                    case 39 :
                        payCallback.onFinished(33, data);
                        break;
                    default :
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
        // isPaying is only set after the weixin URL was launched, so ordinary resumes do nothing.
        if (isPaying){
            // The Handler binds to the Looper of the thread calling onResume, so the query is
            // posted back to that thread.
            final Handler handler = new Handler();

            Runnable runnable = new Runnable() {
                public void run() {
                    RequestParams params = new RequestParams();
                    params.put("order_sn", trade_no); //订单号

                    AsyncHttpClientInstance.get(COMMON_URL.getPayUrl("CHECKING_ORDER_URL"), params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            int PAY_NOTICE = -1;

                            try {
                                JSONObject json = new JSONObject(response);
                                // The ret value is read but not used; only content decides the
                                // result.
                                json.get("ret").toString();
                                String content = json.get("content").toString(); //订单状态

                                // Two steps map content to a result, e.g. "4" gives PAY_NOTICE 0
                                // and then 32 (success), "1" gives 3 and then 34 (closed), and any
                                // other string keeps -1 and ends as 34 (query error).
                                switch (content){
                                    case "1" :
                                        PAY_NOTICE = 3;
                                        break;
                                    case "2" :
                                        PAY_NOTICE = 1;
                                        break;
                                    case "3" :
                                        PAY_NOTICE = 2;
                                        break;
                                    case "4" :
                                        PAY_NOTICE = 0;
                                        break;
                                }


                                switch (PAY_NOTICE){
                                    case 0 :
                                    case 1 :
                                    case 2 :
                                        payCallback.onFinished(32, getJsonData("支付成功"));
                                        break;
                                    case 3 :
                                        payCallback.onFinished(34, getJsonData("支付关闭,结果以游戏币到账为准"));
                                        break;
                                    default :
                                        payCallback.onFinished(34, getJsonData("查询订单异常,结果以游戏币到账为准"));
                                        break;
                                }

                                // Every path in both callbacks clears the flag, so a later resume
                                // does not query the same order again.
                                isPaying = false;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                isPaying = false;

                                payCallback.onFinished(34, getJsonData("查询订单异常,结果以游戏币到账为准"));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                            isPaying = false;
                            payCallback.onFinished(34, MyCommon.jsonMsg("查询订单失败 , 网络错误~"));
                        }
                    });
                }
            };

            // Waits 1000 ms before the first and only query; there is no retry if the order is
            // still pending.
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Returns a new object whose only key is msg; if put throws, the object is returned empty.
     */
    private JSONObject getJsonData(String msg){
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);

        }catch (Exception e){

        }

        return json;
    }

    private class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url); //调用父类的方法
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // onPageStarted sees redirects as well as first loads, which is where the pay page
            // switches to the weixin scheme that a WebView cannot open itself.
            if (url.startsWith("weixin://wap/pay?")) { //调起微信
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mActivity.startActivity(intent);

                // Set before the WebView is destroyed so the next onResume runs the order query.
                isPaying = true;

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

            // Any page load error ends the payment with code 36; isPaying stays false, so no later
            // query happens.
            payCallback.onFinished(36, getJsonData("加载失败"));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any certificate error. Nothing is reported to payCallback here.
            handler.cancel();
        }
    }
}
