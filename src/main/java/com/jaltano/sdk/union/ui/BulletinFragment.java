/*
 * Fetches a bulletin link during SDK start-up and shows it in a WebView inside ActivityContainer.
 * getBulletinUrl signs the game and time with MD5. When the reply reports state 1 and code 200, it
 * opens the container with action 50 and the url. The start-up callback gets 10 in every outcome,
 * so a missing or failed bulletin never stops initialization.
 */
package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.common.TimeUtil;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Cryptography;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动公告: 初始化时获取, 有公告时显示在 ActivityContainer 中(action 50)
 */
public class BulletinFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_bulletin"), container, false);
        WebView web = view.findViewById(UIManager.getID(activity, "bn_bulletin_web_view"));
        // The url argument comes only from the bundle built in getBulletinUrl.
        web.loadUrl(getArguments().getString("url"));
        return view;
    }

    /**
     * 获取公告, 请求结束后以 10 回调初始化结果
     */
    public static void getBulletinUrl(final Activity activity, final ICallback callback) {
        String game = SdkInfo.getInstance().getAppKey();
        String time = TimeUtil.unixTimeString();
        RequestParams params = new RequestParams();
        params.put("game", game);
        params.put("time", time);
        // The signed text is the two pairs joined as game=<key>&time=<seconds> followed by the
        // salt; for example, game abc at time 100 signs "game=abc&time=100" plus the salt.
        params.put("sign", Cryptography.md5("game=" + game + "&time=" + time + "YOUR_SIGN_SALT"));

        AsyncHttpClientInstance.get("http://sdk-api.example/?method=bulletin.load", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("state") == 1 && object.getInt("code") == 200) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", object.getJSONObject("data").getString("url"));
                        // Passed a null callback, so the bulletin screen reports nothing back and
                        // replaces any stored action callback.
                        ActivityContainer.invokeAction(activity, 50, bundle, null);
                    }
                } catch (JSONException e) {
                    // A non-JSON body or a missing field only skips the bulletin; control still
                    // reaches the callback below.
                    e.printStackTrace();
                }
                callback.onFinished(10, MyCommon.jsonMsg("初始化成功"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onFinished(10, MyCommon.jsonMsg("初始化成功"));
            }
        });
    }
}
