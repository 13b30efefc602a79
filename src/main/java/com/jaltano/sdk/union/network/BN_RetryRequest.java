/*
 * Sends a GET or POST through AsyncHttpClientInstance and repeats it on failure until the try
 * count passes 3. A failure handler passes the count plus one to retry, which waits with a
 * CountDownTimer and then calls retryGet or retryPost again with that count. The caller's handler
 * gets only the final outcome: the first success, or the failure of the last try.
 */
package com.jaltano.sdk.union.network;

import android.os.CountDownTimer;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.common.Log;

import org.apache.http.Header;

public class BN_RetryRequest {

    /**
     * number is this request's try count. Starting at 1 gives at most four requests, since tries 1
     * to 3 each schedule another and the failure of try 4 is reported.
     */
    public static void retryGet(final String url, final RequestParams params, final int number, final TextHttpResponseHandler callback){
        AsyncHttpClientInstance.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String jsonData) {
                Log.d("请求成功 URL : " + url);
                callback.onSuccess(statusCode, headers, jsonData);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // With number 3 the next try is 4; number 4 or above forwards the failure instead.
                if (number <= 3){
                    BN_RetryRequest.retry("get", url, params , number + 1, callback);
                }else{
                    callback.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
                }
            }
        });
    }



    public static void retryPost(final String url, final RequestParams params, final int number, final TextHttpResponseHandler callback){
        AsyncHttpClientInstance.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String jsonData) {
                callback.onSuccess(statusCode, headers, jsonData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (number <= 3){
                    BN_RetryRequest.retry("post", url, params , number + 1, callback);
                }else{
                    callback.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
                }
            }
        });
    }

    private static void retry(final String type, final String url, final RequestParams params, final int number, final TextHttpResponseHandler callback){
        // Attempt 4 is the last one that its failure handler reports; numbers above 4 schedule nothing.
        if (number <= 4){
            // The 1000 ms ticks do nothing, so the timer is just a one-shot 5000 ms delay before
            // the request is sent again.
            CountDownTimer timer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Log.d("正在重试访问 第 " + number + "次");
                    // Any type other than "get" or "post" lets the timer expire without sending
                    // anything.
                    if (type.equals("get")){
                        BN_RetryRequest.retryGet(url, params , number, callback);
                    }else if (type.equals("post")){
                        BN_RetryRequest.retryPost(url, params , number, callback);
                    }
                }
            };
            timer.start();
        }
    }
}
