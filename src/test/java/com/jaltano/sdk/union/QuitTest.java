/*
 * Quits the game twice. The first time no ad is set on StubServer, so the quit screen shows its
 * text, and continue closes it with no answer. The second time the ad image is shown and clicking
 * it opens its link. Quitting then answers 27 and uploads a DUR event.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

public class QuitTest extends GameTestBase {

    private View view(ActivityContainer screen, String id) {
        return screen.findViewById(UIManager.getID(screen, id));
    }

    @Test
    public void quitShowsTheAdWhenThereIsOneAndAnswers27() throws Exception {
        GameActivity game = startGame();
        // init asked for the ad before there was one
        waitUntil(() -> Collections.frequency(StubServer.requests(), "sdk-api.example/") == 2);
        StubServer.setAd("http://sdk-api.example/event");

        // the text while no ad is known; the screen asks for it again, and continue closes with no answer
        game.quit();
        ActivityContainer screen = next(ActivityContainer.class);
        assertEquals(View.VISIBLE, view(screen, "bn_quit_prompt_text").getVisibility());
        assertEquals(View.GONE, view(screen, "bn_quit_ad_image").getVisibility());
        // A log under that tag shows the screen made its own request.
        waitUntil(() -> !ShadowLog.getLogsForTag("访问退出接口广告图").isEmpty());
        click(screen, "bn_quit_btn_continue");
        assertTrue(screen.isDestroyed());

        game.quit();
        final ActivityContainer adScreen = next(ActivityContainer.class);
        waitUntil(() -> view(adScreen, "bn_quit_ad_image").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(adScreen, "bn_quit_prompt_text").getVisibility());
        click(adScreen, "bn_quit_ad_image");
        // The ad click starts an activity with the ad's link as its data.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://sdk-api.example/event", link.getDataString());

        click(adScreen, "bn_quit_btn_quit");
        assertEquals("quit 27 null", await(game, "quit"));
        waitUntil(() -> StubServer.events("DUR").size() == 1);
        assertEquals("game-1001", StubServer.events("DUR").get(0).get("appid"));
        // Nothing else answered, so continue gave no answer.
        assertTrue(game.answers.isEmpty());
    }
}
