/*
 * Exercises the login screen with one account. An empty password is stopped on the screen with a
 * toast, a wrong one answers 1 and leaves the screen open, and the right one answers 0 with the
 * user's uid and closes it. Opening the screen again shows the remembered account, which fills
 * both fields and can be removed, and closing the screen answers a cancel.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

public class LoginTest extends GameTestBase {

    private ViewGroup accounts(ActivityContainer screen) {
        return (ViewGroup) screen.findViewById(UIManager.getID(screen, "bn_layout_drop_down"));
    }

    @Test
    public void loginRemembersTheAccountAndRefusesAWrongPassword() throws Exception {
        StubServer.addAccount("player01", "secret01");
        GameActivity game = startGame();

        ActivityContainer screen = openLogin(game);
        // The screen takes the orientation that GameActivity passed to init.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        type(screen, "bn_etx_user_name", "player01");
        click(screen, "bn_btn_ok");
        // No login answer is given here; if one were, the next await would take it instead of the
        // password error.
        assertEquals("请输入账号和密码", toast());

        type(screen, "bn_etx_user_pass", "wrong");
        click(screen, "bn_btn_ok");
        assertEquals("login 1 {\"msg\":\"密码错误\"}", await(game, "login"));
        assertEquals("密码错误", toast());
        assertFalse(screen.isFinishing());

        type(screen, "bn_etx_user_pass", "secret01");
        click(screen, "bn_btn_ok");
        // substring(8) drops the "login 0 " prefix, leaving the JSON data.
        JSONObject data = new JSONObject(await(game, "login 0").substring(8));
        assertEquals(32, data.getString("authorize_code").length());
        assertEquals(data.getString("uid"), UserManager.getInstance().getUserInfo().getUid());
        assertTrue(screen.isDestroyed());
        assertEquals("欢迎回来, player01", toast());

        // the remembered account fills the fields; deleting it takes it off the list
        screen = openLogin(game);
        // The list holds the one account just signed in.
        assertEquals(1, accounts(screen).getChildCount());
        click(screen, "bn_login_unfold_user_name");
        assertEquals("player01", text(screen, "bn_etx_user_name"));
        assertEquals("secret01", text(screen, "bn_etx_user_pass"));
        click(screen, "bn_login_unfold_clear");
        assertEquals(0, accounts(screen).getChildCount());

        // closing without a result answers 1 once
        click(screen, "bn_btn_container_close");
        assertEquals("login 1 {\"msg\":\"取消登录\"}", await(game, "login"));
        assertTrue(game.answers.isEmpty());
    }
}
