/*
 * Signs in one StubServer account, switches to a second through the login screen, and checks the
 * switch callback. It also checks that FloatButtonView.isSA is set only while switching, who is
 * signed in afterwards, and the toast when no switch callback is set.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.floatwidget.FloatButtonView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

public class SwitchAccountTest extends GameTestBase {

    @Test
    public void switchingAccountOpensLoginAndAnswersTheSwitchCallback() throws Exception {
        // addAccount stores the MD5 of each password, the form the SDK sends, so the plain
        // passwords below sign in.
        StubServer.addAccount("first01", "pass0001");
        StubServer.addAccount("second01", "pass0002");
        GameActivity game = startGame();
        assertTrue(login(game, "first01", "pass0001").startsWith("login 0"));

        UnionSDK.getInstance().switchingAccount(game);
        assertTrue(FloatButtonView.isSA);
        ActivityContainer screen = next(ActivityContainer.class);
        // A second switch request while the login screen is still up must start no further
        // activity.
        UnionSDK.getInstance().switchingAccount(game);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(screen, "bn_etx_user_name", "second01");
        type(screen, "bn_etx_user_pass", "pass0002");
        click(screen, "bn_btn_ok");
        // The switch callback reports code 0 with a JSON body, and isSA is cleared once the switch
        // is done.
        assertTrue(await(game, "switch").startsWith("switch 0 {"));
        assertFalse(FloatButtonView.isSA);
        assertEquals("second01", UserManager.getInstance().getUserInfo().getUserName());

        // With the switch callback set to null, only the toast is checked: switchingAccount
        // reports the failure to call login.
        UnionSDK.getInstance().setSwitchingAccountCallBack(null);
        UnionSDK.getInstance().switchingAccount(game);
        assertEquals("调用登录失败", toast());
    }
}
