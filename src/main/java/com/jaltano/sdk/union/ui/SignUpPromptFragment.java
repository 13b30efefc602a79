/*
 * Shows the new account name and password from the fragment arguments "name" and "pass", and keeps
 * the static isLogin flag false while the prompt is on screen. The OK button sets the flag back,
 * finishes the host activity and reports code 0, with the JSON from the "data" argument, to
 * ActivityContainer's login callback. Destroying the view also sets the flag back, so leaving the
 * prompt either way leaves it true.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册成功提示: 显示新账号与密码, 确定后以登录成功(0)结束注册
 */
public class SignUpPromptFragment extends BaseFragment {

    /** 提示显示时为false, 此时不打开登录界面 */
    public static boolean isLogin = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared as soon as the view is built; the OK button and onDestroyView both set it back.
        isLogin = false;
        View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_sign_up_prompt"), container, false);
        ((TextView) view.findViewById(UIManager.getID(activity, "bn_sign_up_tv_name"))).setText(getArguments().getString("name"));
        ((TextView) view.findViewById(UIManager.getID(activity, "bn_sign_up_tv_pass"))).setText(getArguments().getString("pass"));
        view.findViewById(UIManager.getID(activity, "bn_sign_up_btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLogin = true;
                activity.finish();
                try {
                    // The "data" argument must hold a JSON object string; if it does not parse,
                    // the exception is only printed and no callback is made, though the activity
                    // has already been finished.
                    ActivityContainer.getLoginCallback().onFinished(0, new JSONObject(getArguments().getString("data")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLogin = true;
    }
}
