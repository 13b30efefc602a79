/*
 * Walks the forgotten-password screen opened from the login screen. An unregistered number is
 * refused, while a registered one gets an SMS code that StubServer records. A wrong code is
 * refused, and the right code sets the new password, signs in and closes the screen.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertTrue;

import com.jaltano.sdk.union.ui.ActivityContainer;

import org.junit.Test;

import stubserver.StubServer;

public class ForgetPwdTest extends GameTestBase {

    @Test
    public void resetWithTheSmsCodeThenLogsIn() throws Exception {
        StubServer.addAccount("13800138000", "oldpass1");
        GameActivity game = startGame();
        ActivityContainer screen = openLogin(game);
        click(screen, "bn_btn_forgetpwd");

        type(screen, "bn_etx_user_tel", "13900000000");
        click(screen, "bn_btn_code");
        waitUntil(() -> "该手机号未注册".equals(toast()));

        type(screen, "bn_etx_user_tel", "13800138000");
        click(screen, "bn_btn_code");
        waitUntil(() -> "验证码发送成功".equals(toast()));
        String code = StubServer.smsCode("13800138000");

        // Picks a code that cannot match the real one: if StubServer sent 123456 it types 654321,
        // otherwise it types 123456.
        type(screen, "bn_etx_code", code.equals("123456") ? "654321" : "123456");
        type(screen, "bn_etx_user_pass", "newpass1");
        click(screen, "bn_btn_ok");
        waitUntil(() -> "验证码错误".equals(toast()));

        type(screen, "bn_etx_code", code);
        click(screen, "bn_btn_ok");
        assertTrue(await(game, "login").startsWith("login 0 {"));
        assertTrue(StubServer.checkPassword("13800138000", "newpass1"));
        assertTrue(screen.isDestroyed());
    }
}
