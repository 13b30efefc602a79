/*
 * Builds the account login form: name and password fields, a list of remembered accounts read from
 * PersonService, and buttons for login, sign-up and password recovery. Tapping a remembered name
 * fills the fields, and its delete button removes the record and rebuilds the list. Login hashes
 * the typed password with UserAction.generatePassword and sends it through UserAction.login. It
 * then stores the account through UserManager with a status chosen by the result code, and either
 * reports to ActivityContainer's login callback or invokes a follow-up action.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 账号登录: 账号密码, 记住的账号(可选择、删除), 注册与找回密码入口
 */
public class UserLoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText etxUserName, etxPassword;
    private View btnLogin, btnSignUp, btnForgetPwd;
    private LinearLayout accountList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_user_login"), container, false);
        etxUserName = view.findViewById(UIManager.getID(activity, "bn_etx_user_name"));
        etxPassword = view.findViewById(UIManager.getID(activity, "bn_etx_user_pass"));
        btnLogin = view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
        btnSignUp = view.findViewById(UIManager.getID(activity, "bn_btn_signup"));
        btnForgetPwd = view.findViewById(UIManager.getID(activity, "bn_btn_forgetpwd"));
        accountList = view.findViewById(UIManager.getID(activity, "bn_layout_drop_down"));
        btnLogin.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);
        showAccounts();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity with the views saved in onCreateView; sign-up switches
        // to fragment 17 and password recovery to 18, both with no arguments.
        if (v == btnLogin) {
            login();
        } else if (v == btnSignUp) {
            fragmentChange.onFragmentChange(17, null);
        } else if (v == btnForgetPwd) {
            fragmentChange.onFragmentChange(18, null);
        }
    }

    /**
     * 记住的账号, 最新的在前; 点账号名填入, 点删除移除
     */
    private void showAccounts() {
        // Old rows are cleared first, so rebuilding after a delete does not duplicate entries.
        // Each map from checkUserInfo("user", null, null) becomes one row showing its "name" and
        // "time_2" values; String.valueOf shows a missing value as the text "null".
        accountList.removeAllViews();
        for (final Map<String, Object> account : new PersonService(activity).checkUserInfo("user", null, null)) {
            View row = LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, "bn_lv_login_unfold"), accountList, false);
            TextView name = row.findViewById(UIManager.getID(activity, "bn_login_unfold_user_name"));
            TextView time = row.findViewById(UIManager.getID(activity, "bn_login_unfold_time"));
            name.setText(String.valueOf(account.get("name")));
            time.setText(String.valueOf(account.get("time_2")));
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etxUserName.setText(String.valueOf(account.get("name")));
                    // 状态16的账号记有密码, 19 只记了账号名
                    etxPassword.setText("16".equals(account.get("status")) ? String.valueOf(account.get("normalPass")) : "");
                }
            });
            row.findViewById(UIManager.getID(activity, "bn_login_unfold_clear")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by account name, then calls showAccounts again so the list matches
                    // the database.
                    new PersonService(activity).delete(String.valueOf(account.get("name")));
                    showAccounts();
                }
            });
            accountList.addView(row);
        }
    }

    private void login() {
        final String userName = etxUserName.getText().toString().trim();
        final String normalPass = etxPassword.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and stops here
        // with a toast.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(normalPass)) {
            MyCommon.showText(activity, "请输入账号和密码");
            return;
        }
        // Only the value from generatePassword is sent to the server and set on UserInfo; the
        // typed text is passed to storeUserInfo separately.
        final String password = UserAction.getInstance().generatePassword(normalPass);
        UserAction.getInstance().login(userName, password, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                UserInfo info = new UserInfo();
                info.setUserName(userName);
                // Code 1 is the failure path: the name is remembered with status 19 and no
                // password, the game's callback gets 1 with the server data, and the login screen
                // stays open.
                if (retCode == 1) {
                    MyCommon.showText(activity, data.optString("msg", "登录失败"));
                    info.setStatus(19);
                    UserManager.getInstance().storeUserInfo(activity, info, null);
                    ActivityContainer.getLoginCallback().onFinished(1, data);
                    return;
                }
                // Any other code counts as a login: the account is stored with status 16 and both
                // password forms before the activity finishes.
                info.setPassword(password);
                info.setStatus(16);
                UserManager.getInstance().storeUserInfo(activity, info, normalPass);
                activity.finish();
                // Only code 0 reports success to the game and shows the welcome toast. Other codes
                // show the server message and invoke action 49 with type "login", and send nothing
                // to the login callback here.
                if (retCode == 0) {
                    ActivityContainer.getLoginCallback().onFinished(0, data);
                    loginSuccessWindow();
                } else {
                    MyCommon.showText(activity, data.optString("msg", "登录失败"));
                    Bundle b = new Bundle();
                    b.putString("type", "login");
                    ActivityContainer.invokeAction(activity, 49, b, null);
                }
            }
        });
    }

    /**
     * 登录成功后在游戏上显示的欢迎提示
     */
    public void loginSuccessWindow() {
        // The application context is used because login() has already finished the activity when
        // this runs; the name comes from UserManager's current user info, not from the field.
        MyCommon.showText(activity.getApplicationContext(), "欢迎回来, " + UserManager.getInstance().getUserInfo().getUserName());
    }
}
