/*
 * Maps a PayType to a newly created payment implementation through one shared instance, so each
 * request gets its own IPay object.
 */
package com.jaltano.sdk.union.pay;

import com.jaltano.sdk.union.pay.product.AliPay;
import com.jaltano.sdk.union.pay.product.CommonH5Pay;
import com.jaltano.sdk.union.pay.product.IPay;
import com.jaltano.sdk.union.pay.product.ZwxPay;

/**
 * 支付工厂类
 */
public class PayFactory {

	private static PayFactory instance = new PayFactory();

	public static PayFactory getInstance() {
		return instance;
	}

	/**
	 * 支付方式
	 */
	public enum PayType {
		ALIPAY, 
		WEIXIN_PAY, 
		ZWX_PAY, 
		TEN_PAY, 
		YEE_PAY, 
		WANYIN_PAY, 
		UNION_PAY, 
		YIBAO_PAY, 
		LIAOLIAO_PAY, 
		JUNKA_PAY,
		PHONE_PAY,
		UNKNOWN;
	}

	/**
	 * 获取支付方式
	 * 
	 * @param type 支付类型
	 * @return 对应的支付实现，不支持时为null
	 */
	public IPay getPay(PayType type) {
		// Only ALIPAY, ZWX_PAY and UNKNOWN produce an implementation; every other type returns
		// null, which PayManager reports as unsupported.
		IPay pay = null;
		switch (type) {
		case ALIPAY:
			pay = new AliPay();
			break;
		case ZWX_PAY:
			pay = new ZwxPay();
			break;
		case UNKNOWN:
			pay = new CommonH5Pay();
			break;
        }
		return pay;
	}
}
