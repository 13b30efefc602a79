/*
 * Follows the floating button through the game's lifecycle. It is refused before initialisation
 * and shown after it, and it opens a popup with the version and QQ lines. It is hidden, with its
 * popup dismissed, on pause and on onStop, and shown again on resume. onCloseFloatWidget removes
 * it, and it is shown again on a new game activity.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatWidgetTest extends GameTestBase {

    private View floatButton(Activity game) {
        // Robolectric's window manager shadow lists the views added to the window; the button is
        // found by its type, and null means it was removed.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        for (View v : views) {
            if (v instanceof FloatWindowSmallView) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void floatButtonShowsItsPopupAndFollowsTheGame() throws Exception {
        Activity before = open(Robolectric.buildActivity(Activity.class));
        UnionSDK.getInstance().onShowFloatWidget(before);
        assertEquals("请先初始化", toast());

        GameActivity game = startGame();
        SDKManager.getInstance().setQQCustomerService("12345,abc");
        UnionSDK.getInstance().onShowFloatWidget(game);
        View button = floatButton(game);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.findViewById(UIManager.getID(game, "ibn_float_widget")).performClick();
        // The latest popup is the one the click just showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("SDK 1.3.3-r", text(content, "bn_float_btn_tv_version"));
        assertEquals("客服QQ: 12345\nQQ群: abc", text(content, "bn_float_btn_cs_item_number"));

        controller(game).pause();
        assertEquals(View.GONE, button.getVisibility());
        // Pausing dismisses the popup as well as hiding the button.
        assertFalse(popup.isShowing());
        controller(game).resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        // A new popup is opened so that onStop's dismissal can be checked too.
        button.findViewById(UIManager.getID(game, "ibn_float_widget")).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        UnionSDK.getInstance().onStop(game);
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(popup.isShowing());
        UnionSDK.getInstance().onResume(game);

        UnionSDK.getInstance().onCloseFloatWidget();
        // Closing removes the button from the window manager rather than only hiding it.
        assertEquals(null, floatButton(game));
        UnionSDK.getInstance().onShowFloatWidget(game);
        assertEquals(View.VISIBLE, floatButton(game).getVisibility());

        // the game is destroyed and made again: the button shows on the new one
        controller(game).pause().stop().destroy();
        GameActivity again = open(Robolectric.buildActivity(GameActivity.class));
        UnionSDK.getInstance().onShowFloatWidget(again);
        assertEquals(View.VISIBLE, floatButton(again).getVisibility());
    }

    private String text(View content, String id) {
        // Resolves the id through the popup content's own context and returns the view's text.
        return ((android.widget.TextView) content.findViewById(UIManager.getID(content.getContext(), id))).getText().toString();
    }
}
