/*
 * Popup opened from the floating button: it inflates the customer-service layout, sized to its
 * content and focusable. The version line appears only when SDKManager.getShowBnInfo() is true,
 * and the QQ line only when SDKManager returns customer-service info. Otherwise each view is set
 * to GONE, so it takes no space.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.ui.res.UIManager;

/**
 * 悬浮按钮的弹窗: SDK版本(联调版本时)与客服QQ、QQ群(设置了时)
 */
public class FloatButtonView extends PopupWindow {

    /** 正在切换账号 */
    public static boolean isSA = false;

    public FloatButtonView(Activity activity) {
        super(LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, "bn_activity_customer_service"), null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView version = getContentView().findViewById(UIManager.getID(activity, "bn_float_btn_tv_version"));
        TextView qq = getContentView().findViewById(UIManager.getID(activity, "bn_float_btn_cs_item_number"));
        if (SDKManager.getShowBnInfo()) {
            version.setText("SDK " + SDKManager.getInstance().getMySDKVersion());
        } else {
            version.setVisibility(View.GONE);
        }
        String[] qqInfo = SDKManager.getInstance().getQQCustomerService();
        // Index 0 is the QQ number and index 1 the group; with "12345,abc" set, the text is 客服QQ:
        // 12345 with QQ群: abc on a second line.
        if (qqInfo != null) {
            qq.setText("客服QQ: " + qqInfo[0] + "\nQQ群: " + qqInfo[1]);
        } else {
            qq.setVisibility(View.GONE);
        }
    }
}
