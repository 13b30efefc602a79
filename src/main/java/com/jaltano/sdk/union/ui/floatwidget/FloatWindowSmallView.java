/*
 * Keeps one floating button view and one popup in static fields. showFloatWindow creates the
 * button for an activity and adds it to that activity's window manager as a non-focusable
 * application window, pinned to the left edge. onPause and onResume only toggle its visibility,
 * and onDestroy removes it through the window manager of the activity it was made with. Each click
 * closes any open popup before showing a new FloatButtonView centred on the activity's decor view.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jaltano.sdk.union.ui.res.UIManager;

/**
 * 游戏窗口上的悬浮按钮, 点击打开 FloatButtonView
 */
@SuppressLint("ViewConstructor")
public class FloatWindowSmallView extends LinearLayout implements View.OnClickListener {

    @SuppressLint("StaticFieldLeak")
    private static FloatWindowSmallView smallView;
    private static FloatButtonView popupWindow;

    /**
     * Kept so that onDestroy removes the view from the same window manager it was added to.
     */
    private final Activity activity;

    private FloatWindowSmallView(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, "bn_float_window"), this);
        findViewById(UIManager.getID(activity, "ibn_float_widget")).setOnClickListener(this);
    }

    public static void showFloatWindow(Activity activity) {
        smallView = new FloatWindowSmallView(activity);
        // FLAG_NOT_FOCUSABLE lets key input keep going to the game window, and TRANSLUCENT lets
        // the button's transparent pixels show the game beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        activity.getWindowManager().addView(smallView, params);
    }

    public static void onPause() {
        if (smallView != null) {
            smallView.setVisibility(GONE);
        }
    }

    public static void onResume() {
        if (smallView != null) {
            smallView.setVisibility(VISIBLE);
        }
    }

    public static void onDestroy() {
        if (smallView != null) {
            smallView.activity.getWindowManager().removeView(smallView);
            // Cleared so that later onPause, onResume and onDestroy calls do nothing until
            // showFloatWindow runs again.
            smallView = null;
        }
    }

    public static void onClosePopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first keeps at most one popup open and referenced.
        onClosePopupWindow();
        popupWindow = new FloatButtonView(activity);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
