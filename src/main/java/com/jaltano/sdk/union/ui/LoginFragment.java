/*
 * Inflates the login frame and places a UserLoginFragment inside it as a child fragment. It gives
 * the child the same activity, callback and container, so the child's results reach the login
 * callback and it can switch screens.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltano.sdk.union.ui.res.UIManager;

/**
 * 登录界面, 内含账号登录界面
 */
public class LoginFragment extends BaseFragment {

    private UserLoginFragment userFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_login_activity"), container, false);
        userFragment = new UserLoginFragment();
        userFragment.activity = activity;
        userFragment.callback = callback;
        userFragment.fragmentChange = fragmentChange;
        getChildFragmentManager().beginTransaction().replace(UIManager.getID(activity, "bn_login_type_view"), userFragment).commit();
        return view;
    }

    public UserLoginFragment getUserFragment() {
        return userFragment;
    }
}
