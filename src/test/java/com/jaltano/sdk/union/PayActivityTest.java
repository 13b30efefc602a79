/*
 * Runs payment with the pay screen switched on by setPayActivity. With no user the order fails,
 * and with real-name verification on, an unverified user is sent to the verification screen; after
 * that, each pay opens PayActivity. PayTask.setNextResultStatus sets the next Alipay result, so
 * confirming turns 9000 into 32 and 8000 into 33 with a toast. The first confirm, before any
 * status is set, answers the cancel 34. The WeChat choice, an unsupported pay type and a token
 * StubServer no longer knows each answer 33.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.pay.PayActivity;
import com.jaltano.sdk.union.pay.PayFactory;
import com.jaltano.sdk.union.pay.PayManager;
import com.jaltano.sdk.union.ui.ActivityContainer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

public class PayActivityTest extends GameTestBase {

    private PayActivity openPay(GameActivity game) throws Exception {
        game.pay("100 gems", 600);
        PayActivity pay = next(PayActivity.class);
        idleFor(1000);
        assertEquals("100 gems", text(pay, "bn_tv_product_name"));
        // A total_fee of 600 is shown as 6.0, in yuan.
        assertEquals("6.0", text(pay, "bn_tv_product_amount"));
        return pay;
    }

    @Test
    public void payThroughThePayScreenAfterTheRealNameCheck() throws Exception {
        StubServer.addAccount("payer01", "pass0001");
        GameActivity game = startGame();
        UnionSDK.getInstance().setPayActivity(true);

        // real-name verification switched off: the check passes, but no one is signed in
        StubServer.setRealNameOpen(false);
        game.pay("100 gems", 600);
        assertEquals("pay 33 {\"msg\":\"用户信息异常，请重新登陆\"}", await(game, "pay"));

        // with verification on, the check itself is refused: failure
        StubServer.setRealNameOpen(true);
        game.pay("100 gems", 600);
        assertEquals("pay 33 {\"msg\":\"请求支付失败\"}", await(game, "pay"));

        login(game, "payer01", "pass0001");
        game.pay("100 gems", 600);
        // The refusal comes with the verification screen, which is filled in and confirmed before
        // paying again.
        assertEquals("pay 33 {\"msg\":\"由于账号未实名认证,暂时不能使用支付功能\"}", await(game, "pay"));
        ActivityContainer realName = next(ActivityContainer.class);
        type(realName, "bn_etx_real_name", "李四");
        type(realName, "bn_etx_real_idc", "110105194912310011");
        click(realName, "bn_btn_ok");
        waitUntil(() -> realName.isDestroyed());

        PayActivity pay = openPay(game);
        // With no Alipay result set yet, confirming answers 34 and the screen closes.
        click(pay, "bn_btn_ok");
        assertEquals("pay 34 {\"msg\":\"支付取消\"}", await(game, "pay"));
        assertTrue(pay.isDestroyed());

        PayTask.setNextResultStatus("9000");
        click(openPay(game), "bn_btn_ok");
        assertEquals("pay 32 {\"msg\":\"支付成功\"}", await(game, "pay"));

        // Alipay still confirming (8000): closed, with the failure code
        PayTask.setNextResultStatus("8000");
        click(openPay(game), "bn_btn_ok");
        assertEquals("pay 33 {\"msg\":\"支付失败\"}", await(game, "pay"));
        assertEquals("支付关闭,结果请以游戏币到账为准", toast());

        pay = openPay(game);
        // Selects WeChat instead of Alipay; under Robolectric no WeChat client is found.
        click(pay, "bn_wxpay_view");
        click(pay, "bn_btn_ok");
        assertEquals("pay 33 {\"msg\":\"请确认 是否已安装微信客户端\"}", await(game, "pay"));

        // a channel with no implementation fails at once
        PayManager.getInstance().invokePay(game, PayFactory.PayType.WEIXIN_PAY, new JSONObject(), game.answer("typed"));
        assertEquals("typed 33 {\"msg\":\"不支持的支付类型\"}", await(game, "typed"));

        // a token that the server no longer knows: the order is refused
        HashMap<String, Object> user = new HashMap<>();
        user.put("uid", UserManager.getInstance().getUserInfo().getUid());
        user.put("access_token", "stale");
        // Keeps the uid but swaps in a token the server does not know, so the next order is
        // refused.
        UnionSDK.getInstance().onLoginRsp(user, game.answer("rsp"));
        click(openPay(game), "bn_btn_ok");
        assertEquals("pay 33 {\"msg\":\"登录已失效, 请重新登录\"}", await(game, "pay"));
    }
}
