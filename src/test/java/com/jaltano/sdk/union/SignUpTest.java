/*
 * Drives sign-up from the login screen against StubServer twice. First it backs out of the
 * protocol page without accepting the protocol. Then it registers with the suggested credentials
 * and confirms. openSignUp reuses the container that openLogin returns, so every later lookup and
 * click goes to that one activity. The test checks the protocol gate, the cancel callback, the
 * stored account, that no second login screen opens while the prompt is up, and the final login
 * callback.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.SignUpPromptFragment;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

public class SignUpTest extends GameTestBase {

    /**
     * The wait checks the shapes StubServer's quickRegV3 answers with: "bn" plus six digits, and
     * an 8-character password.
     */
    private ActivityContainer openSignUp(GameActivity game) throws Exception {
        final ActivityContainer screen = openLogin(game);
        click(screen, "bn_btn_signup");
        // the quick-register suggestion fills both fields
        waitUntil(() -> text(screen, "bn_etx_user_name").startsWith("bn") && text(screen, "bn_etx_user_pass").length() == 8);
        return screen;
    }

    @Test
    public void signUpWithTheSuggestionAfterAcceptingTheProtocol() throws Exception {
        GameActivity game = startGame();

        ActivityContainer screen = openSignUp(game);
        // OK before the box is ticked only shows the toast and leaves the screen open, which is
        // why the protocol link can still be clicked.
        click(screen, "bn_btn_ok");
        assertEquals("请先同意用户协议", toast());
        click(screen, "bn_tv_protocol");
        assertTrue(text(screen, "bn_protocol_btn_back").length() > 0);
        // Backing out of the protocol page ends the whole flow with login code 1 and the cancel
        // message, so a fresh openSignUp is needed afterwards.
        click(screen, "bn_protocol_btn_back");
        assertEquals("login 1 {\"msg\":\"取消登录\"}", await(game, "login"));

        screen = openSignUp(game);
        String name = text(screen, "bn_etx_user_name");
        String password = text(screen, "bn_etx_user_pass");
        ((CheckBox) screen.findViewById(UIManager.getID(screen, "bn_checkbox_protocol"))).setChecked(true);
        click(screen, "bn_btn_ok");
        final ActivityContainer prompt = screen;
        // Success shows up as the prompt's OK button appearing in the same container. The shown
        // name and password must equal the suggestion, and checkPassword compares the server's
        // stored MD5 with the plain password.
        waitUntil(() -> prompt.findViewById(UIManager.getID(prompt, "bn_sign_up_btn_ok")) != null);
        assertEquals(name, text(screen, "bn_sign_up_tv_name"));
        assertEquals(password, text(screen, "bn_sign_up_tv_pass"));
        assertTrue(StubServer.checkPassword(name, password));

        // no second login screen while the prompt is up
        assertFalse(SignUpPromptFragment.isLogin);
        game.login();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(screen, "bn_sign_up_btn_ok");
        // substring(8) drops the 8 characters of "login 0 ", leaving only the JSON of the
        // callback.
        JSONObject data = new JSONObject(await(game, "login 0").substring(8));
        assertEquals(name, data.getString("username"));
        // Confirming the prompt sets isLogin and finishes the container.
        assertTrue(SignUpPromptFragment.isLogin);
        assertTrue(screen.isDestroyed());
    }
}
