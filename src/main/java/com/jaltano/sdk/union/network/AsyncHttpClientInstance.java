/*
 * Sends every SDK HTTP call through one static AsyncHttpClient, so settings made on it apply to
 * all requests. post_2 first gives the url, params, type and caller's handler to RetryRequest. It
 * then posts with the handler that RetryRequest returns, so the reply goes to that handler rather
 * than straight to the caller's.
 */
package com.jaltano.sdk.union.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * SDK 共用的一个 http client
 */
public class AsyncHttpClientInstance {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, TextHttpResponseHandler handler) {
        client.get(url, params, handler);
    }

    public static void post(String url, RequestParams params, TextHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    /**
     * 按 type("login", "sign_up", "get_sign_up_info") 的规则失败重试的 post
     */
    public static void post_2(String url, RequestParams params, String type, TextHttpResponseHandler handler) {
        RetryRequest.getInstance().setResponse(url, params, type, handler);
        client.post(url, params, RetryRequest.getInstance().getResponse());
    }
}
