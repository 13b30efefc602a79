/*
 * Retries failed requests in two separate ways. setResponse builds one shared handler that, on
 * failure, bumps the static attempt counter num and picks a URL by request type, possibly swapping
 * between the oauth and oauth2 hosts. It reposts through AsyncHttpClientInstance.post_2 until a
 * per-type limit, resetting num and oauthUrl with initData on success or final failure. retryGet
 * and retryG instead carry the try count as an argument and repeat a GET after a delay, touching
 * no shared state.
 */
package com.jaltano.sdk.union.network;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.common.Log;

import org.apache.http.Header;

public class RetryRequest {

    private static final RetryRequest instance = new RetryRequest();
    /**
     * Only one handler exists at a time; each setResponse call replaces it, and getResponse
     * returns null before the first call.
     */
    private static TextHttpResponseHandler myResponse;
    /**
     * Number of the attempt in the current chain, 1 for the first request. It is static, so every
     * chain shares it until initData resets it.
     */
    private static int num = 1;
    /**
     * Swapped-host URL cached for the current chain; empty means not yet computed.
     */
    private static String oauthUrl = "";


    public RetryRequest() {
    }

    public static RetryRequest getInstance(){
        return instance;
    }

    public void initData() {
        num = 1;
        oauthUrl = "";
    }

    void setResponse(final String url, final RequestParams params, final String type,
                     final TextHttpResponseHandler responseHandler){

        myResponse = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String jsonData) {
                initData();
                Log.d("Success");
                responseHandler.onSuccess(statusCode, headers, jsonData);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Incremented first, so num is the number of the attempt about to be sent when the
                // URL and limit are chosen.
                ++num;
                String myUrl = url;
                switch (type){
                    case "get_sign_up_info":
                        myUrl = getSign_Up_Info_Url();
                        // E.g. the first failure gives num 2 and a retry on the oauth host, and
                        // the second gives num 3 and a retry on the oauth2 host. The third gives
                        // num 4 and is reported: three requests in all.
                        if (num > 3) {
                            initData();
                            responseHandler.onFailure(statusCode, headers, responseString, throwable);
                        }else {
                            Log.d("访问失败 正在重试访问 第 " + num + " 次\n" + myUrl);
                            // Retries carry the caller's responseHandler and type, not this
                            // wrapper.
                            AsyncHttpClientInstance.post_2(myUrl, params, type, responseHandler);
                        }
                        break;
                    case "sign_up":
                        myUrl = getSign_Up_Url(myUrl);
                        // Allows four requests: num 2 reuses the URL, num 3 and 4 use the swapped
                        // host, and num 5 reports.
                        if (num > 4) {
                            initData();
                            responseHandler.onFailure(statusCode, headers, responseString, throwable);
                        }else {
                            Log.d("访问失败 正在重试访问 第 " + num + " 次\n" + myUrl);
                            AsyncHttpClientInstance.post_2(myUrl, params, type, responseHandler);
                        }
                        break;
                    case "login":
                        myUrl = getLoginUrl(myUrl);
                        if (num > 4) {
                            initData();
                            responseHandler.onFailure(statusCode, headers, responseString, throwable);
                        }else {
                            Log.d("访问失败 正在重试访问 第 " + num + " 次\n" + myUrl);
                            AsyncHttpClientInstance.post_2(myUrl, params, type, responseHandler);
                        }
                        break;
                    // Any other type follows the login rules.
                    default:
                        myUrl = getLoginUrl(myUrl);
                        if (num > 4) {
                            initData();
                            responseHandler.onFailure(statusCode, headers, responseString, throwable);
                        }else {
                            Log.d("访问失败 正在重试访问 第 " + num + " 次\n" + myUrl);
                            AsyncHttpClientInstance.post_2(myUrl, params, type, responseHandler);
                        }
                        break;

                }
            }
        };
    }

    TextHttpResponseHandler getResponse(){
        return myResponse;
    }

    /**
     * Picks the host from num alone: attempts 1 and 2 use oauth, later ones oauth2.
     */
    public String getSign_Up_Info_Url(){

        String u_1 = "https://oauth.sdk.example/user/quickRegV3";
        String u_2 = "https://oauth2.sdk.example/user/quickRegV3";
        if (num == 1 || num == 2) {
            u_2 = u_1;
        }
        return u_2;
    }


    private String getSign_Up_Url(final String url){
        String myUrl = url;
        if (num == 1 || num == 2) {

        }else {
            // from the third try on, switch between the oauth and oauth2 hosts
            if (TextUtils.isEmpty(oauthUrl)){
                if (url.contains("oauth2")){
                    oauthUrl = url.replaceFirst("oauth2", "oauth");
                }else {
                    oauthUrl = url.replaceFirst("oauth", "oauth2");
                }
            }
            myUrl = oauthUrl;
        }
        return myUrl;
    }




    /**
     * Same rules as getSign_Up_Url: the URL is kept for attempts 1 and 2, then the cached
     * swapped-host URL is used.
     */
    private String getLoginUrl(final String url){
        String myUrl = url;
        if (num == 1 || num == 2) {

        }else {
            if (TextUtils.isEmpty(oauthUrl)){
                if (url.contains("oauth2")){
                    oauthUrl = url.replaceFirst("oauth2", "oauth");
                }else {
                    oauthUrl = url.replaceFirst("oauth", "oauth2");
                }
            }
            myUrl = oauthUrl;
        }
        return myUrl;
    }



    /**
     * Starting at number 1, at most four GETs are sent. Tries 1 to 3 each hand number plus one to
     * retryG, and the failure of try 4 goes to callback.
     */
    public static void retryGet(final String url, final RequestParams params, final int number, final TextHttpResponseHandler callback){
        AsyncHttpClientInstance.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String jsonData) {
                callback.onSuccess(statusCode, headers, jsonData);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (number <= 3){
                    RetryRequest.retryG(url, params , number + 1, callback);
                }else{
                    callback.onFailure(statusCode, headers, responseString, throwable);
                    Log.d("当前 已经超过 重试次数 不再重试 Url : " + url);
                }
            }
        });
    }

    private static void retryG(final String url, final RequestParams params, final int number, final TextHttpResponseHandler callback){
        // Numbers above 4 schedule nothing; otherwise the GET is repeated after a one-shot 5
        // second delay.
        if (number <= 4){
            CountDownTimer timer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Log.d("正在重试访问 第 " + number + "次");
                    RetryRequest.retryGet(url, params , number, callback);
                }
            };
            timer.start();
        }
    }
}
