/*
 * Plays the game's side of the SDK. onCreate initialises the SDK and registers the switch-account
 * callback, and the action methods call into the SDK. Every answer is appended to answers as a
 * tagged line, which GameTestBase.await later takes off the list. Each lifecycle step is forwarded
 * to the SDK, so it sees the game pause, stop, resume and end.
 */
package com.jaltano.sdk.union;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.jaltano.sdk.union.iapi.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The README's example game: it calls the SDK as a game does and keeps every answer.
 */
public class GameActivity extends Activity {

    /** The SDK's answers, oldest first, as "what code data". */
    public final List<String> answers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init's answer is tagged "init", and startGame waits for exactly one of them with code
        // 10.
        UnionSDK.getInstance().init(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, answer("init"));
        UnionSDK.getInstance().setSwitchingAccountCallBack(answer("switch"));
    }

    public void login() {
        UnionSDK.getInstance().invokeAction(this, 33, null, answer("login"));
    }

    /** totalFee in fen: 600 is 6.00 yuan. */
    public void pay(String product, int totalFee) {
        HashMap<String, Object> order = new HashMap<>();
        order.put("product", product);
        order.put("total_fee", totalFee);
        order.put("exchange_rate", 10);
        UnionSDK.getInstance().onPay(this, order, answer("pay"));
    }

    public void quit() {
        UnionSDK.getInstance().invokeAction(this, 35, null, answer("quit"));
    }

    /**
     * Each callback adds "what retCode data", with data printed by JSONObject.toString, or the
     * word null when the SDK passes none, as in "quit 27 null".
     */
    public ICallback answer(final String what) {
        return new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                answers.add(what + " " + retCode + " " + data);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnionSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnionSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnionSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK hears of the destroy before the activity's own teardown runs.
        UnionSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
