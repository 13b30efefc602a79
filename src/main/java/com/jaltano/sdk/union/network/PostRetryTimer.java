/*
 * A CountDownTimer that, when its countdown ends, sends the stored POST again through
 * BN_RetryRequest.retryPost; ticks are ignored.
 */
package com.jaltano.sdk.union.network;

import android.os.CountDownTimer;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.common.Log;

class PostRetryTimer extends CountDownTimer {

    private final int number;
    private final String url;
    private final RequestParams params;
    private final TextHttpResponseHandler callback;

    /**
     * number is handed to retryPost unchanged, so it must already be the count of the coming try.
     */
    PostRetryTimer(long millisInFuture, long countDownInterval,
                      final int number, final String url, final RequestParams params, final TextHttpResponseHandler callback) {
        super(millisInFuture,countDownInterval);
        this.number = number;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        Log.d("正在重试访问 第 " + number + "次");
        // retryPost then decides from number whether a later failure retries again or is reported
        // to callback.
        BN_RetryRequest.retryPost(url, params , number, callback);
    }
}
