/*
 * Checks, after the game has started and its init opened no screen, what the SDKManager singleton
 * reports: device and ad ids, IMEI, SDK level, SDK and app versions, app key, pay sign and channel
 * metadata. It also checks that the QQ customer-service and H5 URL setters round-trip.
 */
package com.jaltano.sdk.union;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class SDKManagerTest extends GameTestBase {

    @Test
    public void managerGivesDeviceVersionChannelCustomerServiceAndH5Url() throws Exception {
        GameActivity game = startGame();
        // no bulletin: init answered and opened no screen
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SDKManager manager = SDKManager.getInstance();

        // The id must be exactly 36 characters, and a second read must equal the first, so
        // whatever produces it has to stay stable between calls.
        assertEquals(36, manager.getDeviceId().length());
        assertEquals(manager.getDeviceId(), manager.getDeviceId());
        // The ad id must equal the "ad_id" entry in the private "bn_device_info" preferences. The
        // next check rules out the empty default of getString matching by accident.
        assertEquals(game.getSharedPreferences("bn_device_info", Context.MODE_PRIVATE).getString("ad_id", ""), manager.getADID());
        assertEquals(36, manager.getADID().length());
        assertEquals("", manager.getIMEI());
        assertEquals("35", manager.getAndroidSDKLevel());
        assertEquals("1.3.3-r", manager.getMySDKVersion());
        assertEquals("1.0.7", manager.getVersionName());
        assertEquals(7, manager.getVersionCode());

        assertEquals("game-1001", manager.getAppKey());
        assertEquals("pay-sign-1001", manager.getPaySign());
        // A channel key that is set gives its value, and a key that is not set gives an empty
        // string rather than null.
        assertEquals("channel-7", manager.getChannelXml(game, "BN_CHANNEL_ID"));
        assertEquals("", manager.getChannelXml(game, "BN_NOT_SET"));

        // "12345,abc" splits at the comma into two parts. A trailing comma or null then makes the
        // getter return null, so a malformed value replaces the earlier good pair instead of
        // keeping it.
        manager.setQQCustomerService("12345,abc");
        assertArrayEquals(new String[]{"12345", "abc"}, manager.getQQCustomerService());
        for (String malformed : new String[]{"12345,", null}) {
            manager.setQQCustomerService(malformed);
            assertNull(manager.getQQCustomerService());
        }

        // Before any set, the H5 URL reads as an empty string, not null.
        assertEquals("", manager.getH5Url());
        manager.setH5Url("https://h5.example/game");
        assertEquals("https://h5.example/game", manager.getH5Url());
    }
}
