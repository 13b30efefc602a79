/*
 * Runs the example game under Robolectric. startGame builds GameActivity and checks its init
 * answer, and the other helpers open the screens the SDK starts, type into and click their views
 * by resource name, and wait for answers. Every activity is built through open, so idle can carry
 * finished ones to destroyed and controller can find them again. waitUntil is the one waiting
 * loop: it runs the main looper, checks the condition and sleeps, which gives work on other
 * threads time to post its results.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Drives the example game and the screens it opens, with the stand-in server running. Each test
 * class runs in a JVM of its own, since the SDK initialises once per process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    protected GameActivity startGame() throws Exception {
        GameActivity game = open(Robolectric.buildActivity(GameActivity.class));
        assertEquals("init 10 {\"msg\":\"初始化成功\"}", await(game, "init"));
        return game;
    }

    protected <T extends Activity> T open(ActivityController<T> controller) {
        controllers.add(controller);
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // showing and the work its onCreate posted is queued.
        return controller.setup().get();
    }

    /** Opens the screen that the SDK last started, which must be of that type. */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        // It waits first, since the SDK may start the screen from a posted task; peek leaves the
        // intent queued so that getNextStartedActivity can pop it next.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // The screen is built with the started intent so that it receives its extras.
        T activity = open(Robolectric.buildActivity(type, intent));
        idle();
        return activity;
    }

    protected ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new IllegalArgumentException("not opened here: " + activity);
    }

    protected ActivityContainer openLogin(GameActivity game) throws Exception {
        game.login();
        return next(ActivityContainer.class);
    }

    /** Signs in through the login screen and returns the game's answer. */
    protected String login(GameActivity game, String name, String password) throws Exception {
        ActivityContainer screen = openLogin(game);
        type(screen, "bn_etx_user_name", name);
        type(screen, "bn_etx_user_pass", password);
        click(screen, "bn_btn_ok");
        return await(game, "login");
    }

    /** Runs the main looper until the condition holds, destroying activities that finished. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            // 600 rounds with a 25 ms sleep give work on other threads at least 15 s of real time
            // before the test fails.
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> c : controllers) {
            // In Robolectric, finish() only marks an activity. So a finishing one is paused,
            // stopped and destroyed here, then the looper runs again for the work its teardown
            // posts; tests rely on this to see isDestroyed turn true.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Lets the main looper's clock run on. */
    protected void idleFor(long millis) {
        // Advances the looper clock so that tasks posted with a delay of up to millis run now; the
        // idle that follows then destroys anything they finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Waits for the game's first answer to that call that was not yet taken, and takes it. */
    protected String await(final GameActivity game, final String what) throws Exception {
        final String[] found = new String[1];
        waitUntil(() -> {
            for (String answer : game.answers) {
                // The tag is matched with a trailing space, so await(game, "rsp 5") takes only
                // answers with code 5 and "login 0" takes only successes.
                if (answer.startsWith(what + " ")) {
                    found[0] = answer;
                    // Removing inside the loop works only because the lambda returns at once.
                    // Taking the answer off means a second await for the same tag finds the next
                    // answer, not this one.
                    game.answers.remove(answer);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected void click(Activity activity, String id) {
        activity.findViewById(UIManager.getID(activity, id)).performClick();
        idle();
    }

    protected void type(Activity activity, String id, String text) {
        ((TextView) activity.findViewById(UIManager.getID(activity, id))).setText(text);
    }

    protected String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(UIManager.getID(activity, id))).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
