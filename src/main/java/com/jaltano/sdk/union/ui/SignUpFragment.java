/*
 * Sign-up screen: when it opens, it asks the server for a suggested user name and password and
 * fills the fields, and the refresh button asks again. Submitting runs local checks and sends the
 * MD5 of the password through UserAction.signUp. On success it remembers the account with both the
 * digest and the typed password, then moves to the success prompt (code 19) with the name, typed
 * password and server data. The protocol and login buttons switch the container to codes 20 and
 * 16.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

/**
 * 注册: 快速注册推荐的账号密码, 用户协议, 注册后显示提示
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener {

    private EditText etxUserName, etxPassword;
    private CheckBox checkProtocol;
    private View btnRefresh, btnProtocol, btnSignUp, btnLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_sign_up"), container, false);
        etxUserName = view.findViewById(UIManager.getID(activity, "bn_etx_user_name"));
        etxPassword = view.findViewById(UIManager.getID(activity, "bn_etx_user_pass"));
        checkProtocol = view.findViewById(UIManager.getID(activity, "bn_checkbox_protocol"));
        btnRefresh = view.findViewById(UIManager.getID(activity, "bn_btn_refresh"));
        btnProtocol = view.findViewById(UIManager.getID(activity, "bn_tv_protocol"));
        btnSignUp = view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
        btnLogin = view.findViewById(UIManager.getID(activity, "bn_btn_user_login"));
        btnRefresh.setOnClickListener(this);
        btnProtocol.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        // Runs after the fields are bound, so the reply can fill them whenever it arrives.
        getSignUpInfo();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == btnRefresh) {
            getSignUpInfo();
        } else if (v == btnProtocol) {
            fragmentChange.onFragmentChange(20, null);
        } else if (v == btnLogin) {
            fragmentChange.onFragmentChange(16, null);
        } else if (v == btnSignUp && validateInput()) {
            signUp();
        }
    }

    /**
     * 快速注册: 填入服务器推荐的账号密码
     */
    private void getSignUpInfo() {
        UserAction.getInstance().getSignUpInfo(new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == 0) {
                    // optString fills in "" for a missing field, so a reply without username
                    // leaves that field empty.
                    etxUserName.setText(data.optString("username"));
                    etxPassword.setText(data.optString("password"));
                } else {
                    MyCommon.showText(activity, data.optString("msg", "获取账号失败"));
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with one toast: empty name, trimmed
     * password length outside 6 to 20, characters rejected by Validator, then the unchecked
     * protocol box. For example, a 5-character password shows the length message even when the
     * protocol box is also unchecked.
     */
    private boolean validateInput() {
        String password = etxPassword.getText().toString().trim();
        if (etxUserName.getText().toString().trim().length() == 0) {
            MyCommon.showText(activity, "请输入账号");
        } else if (password.length() < 6 || password.length() > 20) {
            MyCommon.showText(activity, "密码 必须为6-20位");
        } else if (!Validator.validatePassword(password)) {
            MyCommon.showText(activity, "密码包含非法字符~");
        } else if (!checkProtocol.isChecked()) {
            MyCommon.showText(activity, "请先同意用户协议");
        } else {
            return true;
        }
        return false;
    }

    private void signUp() {
        final String userName = etxUserName.getText().toString().trim();
        final String normalPass = etxPassword.getText().toString().trim();
        // The digest, not the typed text, is what signUp sends and what signIn keeps on the shared
        // UserInfo.
        final String password = UserAction.getInstance().generatePassword(normalPass);
        UserAction.getInstance().signUp(userName, password, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                if (retCode == 0) {
                    UserInfo info = new UserInfo();
                    info.setUserName(userName);
                    info.setPassword(password);
                    info.setStatus(16);
                    // Stored before the screen switch. storeUserInfo replaces any earlier row with
                    // this name and also keeps the typed password.
                    UserManager.getInstance().storeUserInfo(activity, info, normalPass);
                    Bundle b = new Bundle();
                    b.putString("name", userName);
                    b.putString("pass", normalPass);
                    b.putString("data", data.toString());
                    // The prompt gets the typed password with the name, plus the server reply as a
                    // string, since a Bundle cannot hold a JSONObject.
                    fragmentChange.onFragmentChange(19, b);
                } else {
                    MyCommon.showText(activity, data.optString("msg", "注册失败"));
                }
            }
        });
    }
}
