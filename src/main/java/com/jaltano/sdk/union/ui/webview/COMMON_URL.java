/*
 * Maps a key name to a payment service address.
 */
package com.jaltano.sdk.union.ui.webview;

/**
 * 支付服务地址
 */
public class COMMON_URL {

    /**
     * PAY_URL: 下单, 后接支付类型; CHECKING_ORDER_URL: 查询订单
     */
    public static String getPayUrl(String key) {
        // key must not be null, because a string switch calls hashCode on it; any key other than
        // the two listed gives an empty string.
        switch (key) {
            case "PAY_URL":
                return "https://pay.example/order/create/";
            case "CHECKING_ORDER_URL":
                return "https://pay.example/order/query";
            default:
                return "";
        }
    }
}
