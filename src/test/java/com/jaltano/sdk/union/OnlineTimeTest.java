/*
 * Checks when stopping the game uploads online time as a DUR event; the process list set by
 * setImportance decides whether the app is in the foreground or background. Stopping while still
 * in the foreground sends nothing, and stopping in the background sends one event. An upload that
 * StubServer refuses is kept in the onlineTimeInfo prefs until retryOnlineTime sends it again.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.jaltano.sdk.union.statistics.UploadData;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import stubserver.StubServer;

public class OnlineTimeTest extends GameTestBase {

    private void setImportance(GameActivity game, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(game.getPackageName(), Process.myPid(), null);
        info.importance = importance;
        // Replaces Robolectric's list of running processes with this one entry at the given
        // importance.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** Stops the game, with the app in the background or with only the game hidden. */
    private void stop(GameActivity game, boolean background) {
        setImportance(game, background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller(game).pause().stop();
    }

    private void resume(GameActivity game) {
        setImportance(game, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // A stopped activity is restarted before it resumes, as the real lifecycle requires.
        controller(game).restart().resume();
    }

    private Map<String, ?> saved(GameActivity game) {
        return game.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void backgroundUploadsOnlineTimeAndARefusedUploadIsSavedThenResent() throws Exception {
        GameActivity game = startGame();
        stop(game, false);
        idle();
        assertTrue(StubServer.events("DUR").isEmpty());
        resume(game);

        stop(game, true);
        waitUntil(() -> StubServer.events("DUR").size() == 1);
        assertTrue(saved(game).isEmpty());
        resume(game);

        StubServer.setRefuseStats(true);
        stop(game, true);
        waitUntil(() -> saved(game).size() == 1);
        StubServer.setRefuseStats(false);

        // what the next init does
        UploadData.retryOnlineTime(game);
        waitUntil(() -> saved(game).isEmpty());
        // There are three events: the accepted one, the refused one that StubServer still records,
        // and the resend, which keeps the refused one's start time st.
        assertEquals(3, StubServer.events("DUR").size());
        assertEquals(StubServer.events("DUR").get(1).get("st"), StubServer.events("DUR").get(2).get("st"));
    }
}
