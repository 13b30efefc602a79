package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;

import com.jaltano.sdk.union.iapi.ICallback;

/**
 * ActivityContainer 中显示的界面. 三个字段都在 onCreateView 之前由容器设置
 */
public class BaseFragment extends Fragment {

    protected Activity activity;

    /** 打开该界面时传入的回调 */
    protected ICallback callback;

    /** 所在的容器, 用于切换界面 */
    protected ActivityContainer fragmentChange;
}
