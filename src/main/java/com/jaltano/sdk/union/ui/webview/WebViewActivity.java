/*
 * Hosts the cashier page in a full-screen WebView with JavaScript on and a JavaInterface bridge,
 * so the page can start payments. Resume and back events go to PayManager. onResume passes on this
 * activity, and onBackPressed lets the activity close and then reports code 34 with a cancel
 * message.
 */
package com.jaltano.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.pay.PayManager;
import com.jaltano.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台页面 PARAM_URL, 页面通过 JavaInterface 发起支付; BASIC_PARAMS 为游戏的支付参数
 */
public class WebViewActivity extends Activity {

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 与 PayActivity 一样, 打开后清除支付标记, 使页面发起的支付可以进行
        PayManager.getInstance().setIsPay(false);
        WebView web = new WebView(this);
        setContentView(web);
        web.getSettings().setJavaScriptEnabled(true);
        // The name must match the object the page calls; the bridge gets this activity so it can
        // finish it on code 32.
        web.addJavascriptInterface(new JavaInterface(this), "JavaInterface");
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("PARAM_URL"));
    }

    public HashMap<String, Object> getPayParams() {
        try {
            // Malformed JSON in BASIC_PARAMS gives an empty map instead of an exception.
            return HttpParam.jsonToMap(new JSONObject(getIntent().getStringExtra("BASIC_PARAMS")));
        } catch (JSONException e) {
            return new HashMap<String, Object>();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PayManager.getInstance().onResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PayManager.getInstance().getPayCallback().onFinished(34, MyCommon.jsonMsg("支付取消"));
    }
}
