/*
 * Signs in, then feeds onLoginRsp the uid and token a game would pass back. It checks what the SDK
 * keeps: the shared UserInfo, and the token saved in the reserved1 column of that account's row in
 * the user table.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.database.DBOpenHelper;

import java.util.HashMap;

import org.junit.Test;

import stubserver.StubServer;

public class LoginRspTest extends GameTestBase {

    /**
     * A null uid leaves the key out of the map entirely, as distinct from the empty uid tried
     * later.
     */
    private HashMap<String, Object> user(String uid, String token) {
        HashMap<String, Object> map = new HashMap<>();
        if (uid != null) {
            map.put("uid", uid);
        }
        map.put("access_token", token);
        return map;
    }

    @Test
    public void loginResponseKeepsUidAndToken() throws Exception {
        StubServer.addAccount("player07", "pass0007");
        GameActivity game = startGame();
        login(game, "player07", "pass0007");

        // A token with "#" carries its own uid: "tok9#u9" is kept as token tok9 and uid u9, and
        // the u1 passed alongside is not used.
        UnionSDK.getInstance().onLoginRsp(user("u1", "tok9#u9"), game.answer("rsp"));
        assertEquals("rsp 5 null", await(game, "rsp"));
        UserInfo info = UserManager.getInstance().getUserInfo();
        assertEquals("u9", info.getUid());
        assertEquals("tok9", info.getAccessToken());
        Cursor cursor = new DBOpenHelper(game).getReadableDatabase()
                .rawQuery("select reserved1 from user where name = ?", new String[]{"player07"});
        cursor.moveToFirst();
        assertEquals("tok9", cursor.getString(0));

        UnionSDK.getInstance().onLoginRsp(user("u2", "tok2"), game.answer("rsp"));
        await(game, "rsp 5");
        // info is the object read earlier, so it was updated in place.
        assertEquals("u2", info.getUid());

        UnionSDK.getInstance().onLoginRsp(user(null, "tok3"), game.answer("rsp"));
        assertEquals("rsp 6 {\"msg\":\"参数缺失\"}", await(game, "rsp"));
        UnionSDK.getInstance().onLoginRsp(user("", "tok3"), game.answer("rsp"));
        assertEquals("rsp 6 {\"msg\":\"参数缺失\"}", await(game, "rsp"));
        // Neither refused call touched the token kept from the last accepted one.
        assertEquals("tok2", info.getAccessToken());
    }
}
