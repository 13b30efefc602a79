/*
 * Prepares what an earlier run would leave behind: a saved online-time record, a version 1 user
 * table without a tel column, and a bulletin on StubServer. It then starts the game and checks
 * four things: init upgraded the table, opened the bulletin screen, sent the START event only
 * after a delay, and resent the saved record as a DUR event before clearing it from the prefs.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

public class InitTest extends GameTestBase {

    @Test
    public void initReportsStartResendsSavedOnlineTimeAndShowsBulletin() throws Exception {
        // an online-time record that an earlier run could not upload
        String saved = new JSONObject().put("id", 1700000000L).put("device_info", "{}").put("gTime", 42)
                .put("appKey", "game-1001").put("uid", "10001").put("cTime", 1700000042L).toString();
        // The record is stored with its cTime as the key, and the resent DUR event carries that
        // key as st.
        RuntimeEnvironment.getApplication().getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE)
                .edit().putString("1700000042", saved).commit();
        StubServer.setBulletin("Double gold this weekend");
        // a user table of version 1, before the tel column
        File file = RuntimeEnvironment.getApplication().getDatabasePath("bn_game_user_info.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE user(id varchar(100) NULL, name varchar(100) NULL, pass varchar(100) NULL, status VARCHAR(100) NULL, "
                + "time VARCHAR(100) NULL, normalPass VARCHAR(100) NULL, reserved1 VARCHAR(100) NULL, reserved2 VARCHAR(100) NULL, reserved3 VARCHAR(100) NULL)");
        // Setting version 1 makes the SDK's open run its upgrade to version 2.
        old.setVersion(1);
        old.close();

        GameActivity game = startGame();
        // init opened the database and brought it to version 2
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, db.getVersion());
        // The query succeeds only if the upgrade added tel, and the table holds no rows.
        assertEquals(0, db.rawQuery("select tel from user", null).getCount());
        db.close();
        ActivityContainer bulletin = next(ActivityContainer.class);
        WebView web = (WebView) bulletin.findViewById(UIManager.getID(bulletin, "bn_bulletin_web_view"));
        assertEquals("http://sdk-api.example/bulletin.html", shadowOf(web).getLastLoadedUrl());

        // START has not been sent during startup; one second of looper time lets the delayed send
        // run.
        assertTrue(StubServer.events("START").isEmpty());
        idleFor(1000);
        waitUntil(() -> StubServer.events("START").size() == 1 && StubServer.events("DUR").size() == 1);
        JSONObject device = new JSONObject(StubServer.events("START").get(0).get("device_info"));
        assertEquals("channel-7", device.getString("channel"));
        assertEquals("1.3.3-r", device.getString("sdk_version"));
        assertEquals("game-1001", StubServer.events("START").get(0).get("appid"));
        assertEquals("1700000042", StubServer.events("DUR").get(0).get("st"));
        // The prefs empty out only after the resend has gone through.
        waitUntil(() -> game.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
