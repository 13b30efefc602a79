/*
 * Stand-in for the Alipay client SDK's PayTask (a billing client, not rebuilt here). It pays
 * nothing: every call answers "user cancelled" (resultStatus 6001) unless a test's own call set
 * the next answer with setNextResultStatus. It is compiled for the build and the tests only and is
 * left out of the SDK's jar.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * Sets the resultStatus of the next pay call only. For tests.
     */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus == null ? "6001" : nextResultStatus;
            nextResultStatus = null;
        }
        String memo = "6001".equals(status) ? "用户取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
    }
}
