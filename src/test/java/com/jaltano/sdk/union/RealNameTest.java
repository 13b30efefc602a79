/*
 * With StubServer requiring real-name verification at login, signing in answers a cancel, shows a
 * toast and opens the verification screen. A bad ID number is refused, while a valid one is
 * recorded on the server, closes the screen and lets the next login succeed. Action 49 opens the
 * same screen from the game and answers 0 with the server's data.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jaltano.sdk.union.ui.ActivityContainer;

import org.junit.Test;

import stubserver.StubServer;

public class RealNameTest extends GameTestBase {

    @Test
    public void loginRefusedForWantOfRealNameOpensVerification() throws Exception {
        StubServer.addAccount("minor01", "pass0001");
        StubServer.setRealNameForLogin(true);
        GameActivity game = startGame();

        // login() returns the game's answer, which arrives as the cancel rather than as a failure
        // code.
        assertEquals("login 1 {\"msg\":\"取消登录\"}", login(game, "minor01", "pass0001"));
        assertEquals("根据防沉迷规定, 请先完成实名认证", toast());
        ActivityContainer screen = next(ActivityContainer.class);
        type(screen, "bn_etx_real_name", "张三");
        type(screen, "bn_etx_real_idc", "1234");
        click(screen, "bn_btn_ok");
        waitUntil(() -> "姓名或身份证号码有误".equals(toast()));
        type(screen, "bn_etx_real_idc", "11010519491231002X");
        click(screen, "bn_btn_ok");
        waitUntil(() -> "实名认证成功, 请重新登录".equals(toast()));
        assertTrue(StubServer.hasRealName("minor01"));
        assertTrue(screen.isDestroyed());
        assertTrue(login(game, "minor01", "pass0001").startsWith("login 0 {"));

        // action 49 from the game, with its callback
        Bundle bundle = new Bundle();
        bundle.putString("type", "pay");
        UnionSDK.getInstance().invokeAction(game, 49, bundle, game.answer("realname"));
        // The action opens the verification screen just as the refused login did.
        screen = next(ActivityContainer.class);
        type(screen, "bn_etx_real_name", "张三");
        type(screen, "bn_etx_real_idc", "110105194912310011");
        click(screen, "bn_btn_ok");
        assertEquals("realname 0 {\"ret\":1,\"msg\":\"认证成功\"}", await(game, "realname"));
        assertEquals("实名认证成功, 请重新支付", toast());
    }
}
