/*
 * Checks that before SDK initialisation, action 33 and onPay each only show the "请先初始化" toast and
 * start no activity. Action 35 still opens ActivityContainer with the quit prompt visible.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BeforeInitTest extends GameTestBase {

    @Test
    public void onlyTheQuitDialogOpensBeforeInit() throws Exception {
        Activity game = open(Robolectric.buildActivity(Activity.class));
        // Throws if called, so the test also fails if either refused call answers the game.
        ICallback none = (code, data) -> {
            throw new AssertionError("answered " + code);
        };
        UnionSDK.getInstance().invokeAction(game, 33, null, none);
        assertEquals("请先初始化", toast());
        UnionSDK.getInstance().onPay(game, new HashMap<String, Object>(), none);
        assertEquals("请先初始化", toast());
        // Exactly two toasts, one for each refused call.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        UnionSDK.getInstance().invokeAction(game, 35, null, none);
        ActivityContainer screen = next(ActivityContainer.class);
        assertEquals(View.VISIBLE, screen.findViewById(UIManager.getID(screen, "bn_quit_prompt_text")).getVisibility());
    }
}
