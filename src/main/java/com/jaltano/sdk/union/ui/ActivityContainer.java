/*
 * Hosts each SDK screen in one activity. invokeAction stores the caller's callback in a static
 * field and starts the activity with an action code, and onCreate picks the first fragment from
 * that code. Login screens are swapped in place by onFragmentChange and all get the login
 * callback; the quit, real-name and bulletin screens get the other action callback. Because the
 * callbacks are static, a new invokeAction replaces the earlier callback before the activity reads
 * it. onDestroy reports a cancelled login when the login screen closes without a result.
 */
package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;

/**
 * SDK界面的容器. action: 33 登录, 35 退出, 49 实名认证, 50 公告;
 * 界面切换码: 16 登录, 17 注册, 18 找回密码, 19 注册成功提示, 20 用户协议
 */
public class ActivityContainer extends Activity implements View.OnClickListener {

    private static final String ACTION = "action";

    /**
     * Set only by invokeAction with action 33; it wraps the caller's callback so that any answer
     * marks the login as answered.
     */
    private static ICallback loginCallback;
    /**
     * Starts true, so onDestroy sends nothing unless a login was opened and not yet answered.
     */
    private static boolean isLoginAnswered = true;
    private static ICallback actionCallback;
    /**
     * The latest LoginFragment created for code 16, which other classes reach through
     * getLoginFragment.
     */
    private static LoginFragment loginFragment;

    private int action;
    private View btnClose;

    /**
     * 保存回调并打开容器
     */
    public static void invokeAction(Activity activity, int action, Bundle params, final ICallback callback) {
        // The wrapper sets isLoginAnswered before forwarding. So if the user finishes with code 0,
        // closing the screen afterwards does not also send 1.
        if (action == 33) {
            isLoginAnswered = false;
            loginCallback = new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {
                    isLoginAnswered = true;
                    callback.onFinished(retCode, data);
                }
            };
        } else {
            actionCallback = callback;
        }
        Intent intent = new Intent(activity, ActivityContainer.class);
        if (params != null) {
            intent.putExtras(params);
        }
        // Put after the extras, so a key in the caller's bundle cannot override the action.
        intent.putExtra(ACTION, action);
        activity.startActivity(intent);
    }

    public static ICallback getLoginCallback() {
        return loginCallback;
    }

    public static LoginFragment getLoginFragment() {
        return loginFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the layout is set, so SDK screens use the orientation the game
        // configured.
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        setContentView(UIManager.getLayout(this, "bn_activity_container"));
        btnClose = findViewById(UIManager.getID(this, "bn_btn_container_close"));
        btnClose.setOnClickListener(this);
        action = getIntent().getIntExtra(ACTION, 0);
        switch (action) {
            case 33:
                onFragmentChange(16, null);
                break;
            case 35:
                show(new QuitFragment(), actionCallback, null);
                break;
            case 49:
                show(new RealNameFragment(), actionCallback, getIntent().getExtras());
                break;
            case 50:
                show(new BulletinFragment(), actionCallback, getIntent().getExtras());
                break;
            // An unknown action code closes the container at once.
            default:
                finish();
                break;
        }
    }

    /**
     * 切换容器中的界面
     */
    public void onFragmentChange(int code, Bundle params) {
        BaseFragment fragment;
        switch (code) {
            case 16:
                loginFragment = new LoginFragment();
                fragment = loginFragment;
                break;
            case 17:
                fragment = new SignUpFragment();
                break;
            case 18:
                fragment = new ForgetPwdFragment();
                break;
            case 19:
                fragment = new SignUpPromptFragment();
                break;
            case 20:
                fragment = new ProtocolFragment();
                break;
            // An unknown code leaves the current screen in place.
            default:
                return;
        }
        show(fragment, loginCallback, params);
    }

    private void show(BaseFragment fragment, ICallback callback, Bundle params) {
        fragment.activity = this;
        fragment.callback = callback;
        fragment.fragmentChange = this;
        fragment.setArguments(params);
        // commitAllowingStateLoss lets a switch triggered by a late network callback go through
        // after state is saved, but that change is lost if the activity is recreated.
        getFragmentManager().beginTransaction().replace(UIManager.getID(this, "bn_container_view"), fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v == btnClose) {
            finish();
        }
    }

    /**
     * 没有结果就关闭的登录界面, 给登录回调一次失败(1)
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing excludes destruction for recreation, so only a real close counts as a
        // cancel.
        if (action == 33 && isFinishing() && !isLoginAnswered) {
            loginCallback.onFinished(1, MyCommon.jsonMsg("取消登录"));
        }
    }
}
