/*
 * Signs in, reports a role with initRoleInfo and then a level change with updateRoleInfo. It
 * checks that StubServer got a GAME event and then a ROLEUPDATE event, each signed and carrying
 * the role, the user's uid, and the device's channel, screen size and ad id.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertEquals;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.floatwidget.ScreenUtils;
import com.jaltano.sdk.union.util.Cryptography;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;

public class RoleReportTest extends GameTestBase {

    /** The event's fields as signed by the SDK. */
    private void assertSigned(Map<String, String> e) {
        // Recomputes the MD5 over the fields in key order as key=value pairs joined by &, with os
        // fixed to android and the sign key appended, then compares it with the event's sign.
        assertEquals(Cryptography.md5("appid=" + e.get("appid") + "&device_info=" + e.get("device_info") + "&event=" + e.get("event")
                + "&os=android&time=" + e.get("time") + "&user_info=" + e.get("user_info") + "YOUR_SIGN_KEY"), e.get("sign"));
    }

    @Test
    public void roleReportsReachTheStatisticsServerWithDeviceAndUser() throws Exception {
        StubServer.addAccount("role01", "pass0001");
        GameActivity game = startGame();
        login(game, "role01", "pass0001");
        HashMap<String, Object> role = new HashMap<>();
        role.put("role_name", "Hero");
        role.put("level", 12);

        UnionSDK.getInstance().initRoleInfo(role);
        waitUntil(() -> StubServer.events("GAME").size() == 1);
        Map<String, String> event = StubServer.events("GAME").get(0);
        assertSigned(event);
        JSONObject user = new JSONObject(event.get("user_info"));
        assertEquals("Hero", user.getString("role_name"));
        // The level put in as the integer 12 arrives as the string "12".
        assertEquals("12", user.getString("level"));
        assertEquals(UserManager.getInstance().getUserInfo().getUid(), user.getString("uid"));
        JSONObject device = new JSONObject(event.get("device_info"));
        assertEquals("channel-7", device.getString("channel"));
        assertEquals(ScreenUtils.getScreen(game), device.getString("screen_size"));
        assertEquals(SDKManager.getInstance().getADID(), device.getString("ad_id"));

        // The same map is reused, so only the level differs in the update.
        role.put("level", 13);
        UnionSDK.getInstance().updateRoleInfo(role);
        waitUntil(() -> StubServer.events("ROLEUPDATE").size() == 1);
        event = StubServer.events("ROLEUPDATE").get(0);
        assertSigned(event);
        assertEquals("13", new JSONObject(event.get("user_info")).getString("level"));
    }
}
