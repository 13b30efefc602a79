/*
 * Plain unit checks, with no Android screen or server, of HttpParam's map-to-JSON helpers and of
 * Validator's phone and password rules.
 */
package com.jaltano.sdk.union.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class UtilRulesTest {

    @Test
    public void signedParametersAreSortedQuotedAndEncoded() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("b", 5);
        map.put("B", null);
        map.put("a", "x y&z");
        // Keys come out in character-code order ("B" before "a" before "b"), and every value
        // becomes a quoted string, with null written as "null".
        assertEquals("{\"B\":\"null\",\"a\":\"x y&z\",\"b\":\"5\"}", HttpParam.map2JsonString(map));
        // The encoded variant form-encodes each value, so a space becomes + and & becomes %26.
        assertEquals("{\"B\":\"null\",\"a\":\"x+y%26z\",\"b\":\"5\"}", HttpParam.map2JsonURLEncodeString(map));
        assertEquals("{}", HttpParam.map2JsonString(new HashMap<String, Object>()));
        // Unlike map2JsonString, ksort puts "a" before "B", and it also quotes the numbers.
        assertEquals("{\"a\":\"1\",\"B\":\"2\"}", HttpParam.ksort(new JSONObject("{\"B\":2,\"a\":1}")));
        // jsonToMap keeps 2 as a number rather than turning it into a string.
        assertEquals(2, HttpParam.jsonToMap(new JSONObject("{\"n\":2}")).get("n"));
    }

    @Test
    public void phoneNumbersAndPasswordsAreChecked() {
        // A valid number is 11 digits starting with 1; a leading 2, a twelfth digit or null all
        // fail.
        assertTrue(Validator.validatePhoneNum("13800138000"));
        for (String wrong : new String[]{"23800138000", "138001380001", null}) {
            assertFalse(wrong, Validator.validatePhoneNum(wrong));
        }
        // Letters, digits and the symbols !~_ pass, while a space or Chinese characters fail, as
        // does null.
        assertTrue(Validator.validatePassword("Ab1!~_x"));
        for (String wrong : new String[]{"ab c12", "密码123456", null}) {
            assertFalse(wrong, Validator.validatePassword(wrong));
        }
    }
}
