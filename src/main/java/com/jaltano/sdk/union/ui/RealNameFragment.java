/*
 * Collects a name and ID card number and submits them with UserAction.realName for the account
 * name on the shared UserInfo. It reports the result as a toast and to the optional callback. The
 * user name is set by signIn when login returns 38, so this screen relies on that step having run.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;

/**
 * 实名认证: 姓名与身份证号. 参数 type 为 "login" 或 "pay"
 */
public class RealNameFragment extends BaseFragment {

    private EditText etxName, etxIdCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_real_name"), container, false);
        etxName = view.findViewById(UIManager.getID(activity, "bn_etx_real_name"));
        etxIdCard = view.findViewById(UIManager.getID(activity, "bn_etx_real_idc"));
        view.findViewById(UIManager.getID(activity, "bn_btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realName();
            }
        });
        return view;
    }

    private void realName() {
        String name = etxName.getText().toString().trim();
        String idCard = etxIdCard.getText().toString().trim();
        // Only blank fields are rejected here; any format check is left to the server.
        if (name.length() == 0 || idCard.length() == 0) {
            MyCommon.showText(activity, "请输入姓名和身份证号");
            return;
        }
        // Any type other than "pay", including a missing one, gives the login wording.
        final String next = "pay".equals(getArguments().getString("type")) ? "请重新支付" : "请重新登录";
        UserAction.getInstance().realName(UserManager.getInstance().getUserInfo().getUserName(), name, idCard, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == 0) {
                    MyCommon.showText(activity, "实名认证成功, " + next);
                    // On success the whole container closes, so the user has to start login or
                    // payment again.
                    activity.finish();
                } else {
                    MyCommon.showText(activity, data.optString("msg", "实名认证失败"));
                }
                // callback is null when the screen was opened without one, because invokeAction
                // keeps whatever was passed.
                if (callback != null) {
                    callback.onFinished(retCode, data);
                }
            }
        });
    }
}
