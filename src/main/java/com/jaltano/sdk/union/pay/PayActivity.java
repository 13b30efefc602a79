/*
 * Shows a checkout screen for one order and starts the chosen payment. The order arrives as a JSON
 * string extra under ORDER_INFO and is turned into a map, and its product and total_fee fill the
 * screen. The user toggles between two payment methods, and confirming hands the method and order
 * to PayManager. The result callback then maps the returned code onto the caller's callback held
 * by PayManager and usually closes the screen. A static progress dialog and a static isPay flag
 * are shared across instances, and closeDialog clears both.
 */
package com.jaltano.sdk.union.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {
    /**
     * 订单信息
     */
    public static final String ORDER_INFO = "order_info";

    /**
     * 商品名称
     */
    private TextView productName;

    /**
     * 商品价格
     */
    private TextView productAmount;

    /**
     * 支付宝支付图标
     */
    private ImageView alipay_payment_select;

    /**
     * 微信支付图标
     */
    private ImageView wx_payment_select;

    /**
     * alipayView
     */
    private RelativeLayout alipay_view;

    /**
     * wxpayView
     */
    private RelativeLayout wxpay_view;


    /**
     * 关闭按钮
     */
    private Button btn_close;

    /**
     * 确认按钮
     */
    private Button btn_ok;

    /**
     * 支付类型
     */
    class PayType {
        //支付宝
        public static final int AliPay = 1;
        //微信
        public static final int WXPay = 20;
    }

    /**
     * Holds this activity as the Context for resources, dialogs and toasts, including inside the
     * anonymous Runnable and callback classes.
     */
    private Activity mActivity;

    /**
     * Filled in initData from the ORDER_INFO extra; stays null if the extras are missing or the
     * string is not valid JSON.
     */
    private HashMap<String, Object> orderParams;

    /**
     * Defaults to Alipay, so confirming without tapping a method pays with Alipay; holds one of
     * the PayType constants.
     */
    private int payType = PayType.AliPay;

    /**
     * Order total as read from total_fee, in hundredths of the displayed unit; -1 until initData
     * runs.
     */
    private int amount = -1;

    //记录是否正在支付
    private static boolean isPay = false;

    /**
     * Static, so one dialog is shared by every instance; null means none is showing, which lets
     * onCreate and invokePay create it only once.
     */
    private static ProgressDialog pay_dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(UIManager.getLayout(mActivity, "bn_activity_pay"));
        if (pay_dialog == null) {
            // The last argument makes the dialog non-cancelable, so it stays up until closeDialog
            // dismisses it.
            pay_dialog = ProgressDialog.show(mActivity, null, "努力加载中，请稍候……", true, false);
        }
        // Views are bound and data read one second later, behind the dialog. Resetting
        // PayManager's flag here lets its second-stage invokePay run, because the first-stage call
        // set it true before opening this screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().setIsPay(false);
                initView();
                initData();
                // Also clears the static isPay, so the confirm path is open once loading ends.
                closeDialog();
                Log.d("加载支付界面成功 , 把支付按钮 开启");
            }
        }, 1000);
    }

    /**
     * 初始化组件
     */
    public void initView() {
        productName = findViewById(UIManager.getID(mActivity, "bn_tv_product_name"));
        productAmount = findViewById(UIManager.getID(mActivity, "bn_tv_product_amount"));
        alipay_payment_select = findViewById(UIManager.getID(mActivity, "bn_iv_alipay_payment_select"));
        wx_payment_select = findViewById(UIManager.getID(mActivity, "bn_iv_wx_payment_select"));
        alipay_view = findViewById(UIManager.getID(mActivity, "bn_alipay_view"));
        wxpay_view = findViewById(UIManager.getID(mActivity, "bn_wxpay_view"));
        btn_close = findViewById(UIManager.getID(mActivity, "bn_btn_pay_close"));
        btn_ok = findViewById(UIManager.getID(mActivity, "bn_btn_ok"));
        alipay_view.setOnClickListener(this);
        wxpay_view.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                String order_info = bundle.getString(ORDER_INFO);
                // The extra must be a JSON object string; a parse failure is only printed and
                // leaves orderParams unset.
                JSONObject jsonObject = new JSONObject(order_info);
                orderParams = HttpParam.jsonToMap(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both product and total_fee must be present in the order, and total_fee must parse as an
        // integer.
        String product_name = orderParams.get("product").toString();
        amount = Integer.valueOf(orderParams.get("total_fee").toString());
        productName.setText(product_name);
        // Dividing by 100 shows the major unit, e.g. total_fee 600 displays as 6.0 and 1999 as
        // 19.99.
        productAmount.setText(String.valueOf((double) amount / 100));
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against the bound views, so initView must have run before any click
        // reaches here.
        int id = v.getId();
        if (id == alipay_view.getId()) {
            payType = PayType.AliPay;
            updateView(payType);
        }
        if (id == wxpay_view.getId()) {
            payType = PayType.WXPay;
            updateView(payType);
        }
        if (id == btn_close.getId()) {
            finish();
        }
        if (id == btn_ok.getId()) {
            // The order map is serialized back to JSON and passed on with the current selection.
            invokePay(payType, HttpParam.map2JsonString(orderParams));
        }
    }

    /**
     * 更新支付方式
     *
     * @param payType 选中的支付类型
     */
    public void updateView(int payType) {
        // Both icons are reset first so only the chosen one shows as selected; a type matching
        // neither constant leaves both unselected.
        alipay_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_unselect"));
        wx_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_unselect"));
        if (payType == PayType.AliPay) {
            alipay_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_select"));
        } else if (payType == PayType.WXPay) {
            wx_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_select"));
        }
    }

    /**
     * 调起支付
     *
     * @param type 支付类型
     * @param params 订单参数(JSON)
     */
    public void invokePay(final int type, final String params) {
        // Blocks repeated taps while a payment is being started; only closeDialog clears this
        // flag.
        if (isPay) {
            return;
        }
        // Posted to the UI thread because it shows dialogs and toasts, and it may be re-entered
        // from a Handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("WebViewActivity, invokePay");
                try {
                    if (pay_dialog == null) {
                        pay_dialog = ProgressDialog.show(mActivity, null, "努力加载中，请稍候……", true, false);
                    }
                    // While PayManager still reports a payment in progress, the call is retried
                    // every 500 ms; the static isPay is still false here, so each retry passes the
                    // first check.
                    if (PayManager.getInstance().getIsPay()) {
                        MyCommon.showText(mActivity, "请不要过快点击");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                invokePay(type, params);
                            }
                        }, 500);
                    } else {
                        // Set before the call so further taps return early until closeDialog runs
                        // after the result.
                        isPay = true;
                        // The mapping reads the selected field, and the string is parsed back into
                        // a JSON object for PayManager.
                        PayFactory.PayType ret = mapPayType(payType);
                        JSONObject payParams = new JSONObject(params);
                        PayManager.getInstance().invokePay(mActivity, ret, payParams, new ICallback() {

                            @Override
                            public void onFinished(int retCode, JSONObject data) {
                                Log.i("WebViewActivity, pay finished. retCode: " + retCode + ", data: " + data);
                                // Result codes: 32 success, 33 failure, 34 cancelled, 35 still
                                // processing; each is passed on to the caller's callback stored in
                                // PayManager.
                                switch (retCode) {
                                    case 32:
                                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                                        PayManager.getInstance().getPayCallback().onFinished(32, jsonData("支付成功"));
                                        mActivity.finish();
                                        break;
                                    case 33:
                                        // A failed payment shows its own "msg" when data is
                                        // present; if that field is missing, getString throws and
                                        // only the toast is skipped.
                                        if (data != null) {
                                            try {
                                                Toast.makeText(mActivity, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                                        }
                                        PayManager.getInstance().getPayCallback().onFinished(33,
                                                data == null ? jsonData("支付失败") : data);
                                        mActivity.finish();
                                        break;
                                    case 34:
                                        PayManager.getInstance().getPayCallback().onFinished(34, jsonData("支付取消"));
                                        mActivity.finish();
                                        break;
                                    case 35:
                                        Toast.makeText(mActivity, "支付中..", Toast.LENGTH_SHORT).show();
                                        PayManager.getInstance().getPayCallback().onFinished(35, jsonData("支付中"));
                                        mActivity.finish();
                                        break;
                                    // Code 36 is reported to the caller as failure (33) with the
                                    // raw data but keeps the screen open so the user can try
                                    // again; data must be non-null here.
                                    case 36:
                                        Toast.makeText(mActivity, data.optString("msg"), Toast.LENGTH_LONG).show();
                                        PayManager.getInstance().getPayCallback().onFinished(33, data);
                                        break;
                                    // Code 37 shows a closed-payment notice, then reaches the
                                    // default branch, so the caller gets 33 with a failure
                                    // message.
                                    case 37:
                                        Toast.makeText(mActivity, "支付关闭,结果请以游戏币到账为准", Toast.LENGTH_LONG).show();
                                        mActivity.finish();
                                        // 继续执行default，以失败结果回调
                                    default:
                                        PayManager.getInstance().getPayCallback().onFinished(33, jsonData("支付失败"));
                                        mActivity.finish();
                                        break;
                                }
                                // Runs after every code. It clears the static isPay and the dialog
                                // so a new attempt can start, which matters for code 36 where the
                                // screen stays open.
                                closeDialog();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors in parsing the order JSON or in starting the payment land here;
                    // closing the dialog also resets the static flag.
                    Toast.makeText(mActivity, "获取订单参数出错", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    Log.e("WebViewActivity, invokePay error: " + e.getMessage());
                    closeDialog();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the payment implementation chosen last can react when the user returns to
        // this screen.
        PayManager.getInstance().onResume(mActivity);
    }

    /**
     * 把界面上选择的支付类型映射为PayFactory.PayType.
     *
     * @param type 界面定义的支付类型.
     * @return 对应的PayFactory.PayType
     */
    private PayFactory.PayType mapPayType(int type) {
        // Alipay maps to ALIPAY and WeChat to ZWX_PAY; any other value gives UNKNOWN, which
        // PayFactory turns into the H5 payment.
        PayFactory.PayType ret;
        switch (type) {
            case PayType.AliPay:
                ret = PayFactory.PayType.ALIPAY;
                break;
            case PayType.WXPay:
                ret = PayFactory.PayType.ZWX_PAY;
                break;
            default:
                ret = PayFactory.PayType.UNKNOWN;
                break;
        }
        return ret;
    }

    /**
     * 关闭支付加载对话框
     */
    public static void closeDialog() {
        try {
            // isPay is cleared only when a dialog exists and is showing; otherwise the flag keeps
            // its value.
            if (pay_dialog != null && pay_dialog.isShowing()) {
                isPay = false;
                pay_dialog.dismiss();
                pay_dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the back button is reported to the caller as a cancel (34).
        PayManager.getInstance().getPayCallback().onFinished(34, jsonData("支付取消"));
    }

    /**
     * 构造只含msg字段的JSON
     *
     * @param msg 提示信息，为空时msg为空串
     * @return JSON对象
     */
    public JSONObject jsonData(String msg) {
        JSONObject data = new JSONObject();
        try {
            // msg starts empty and is replaced only for non-empty input, e.g. jsonData(null) gives
            // {"msg":""} and jsonData("ok") gives {"msg":"ok"}.
            data.put("msg", "");
            if (!TextUtils.isEmpty(msg)) {
                data.put("msg", msg);
            }
        } catch (Exception e) {
        }
        return data;
    }
}
