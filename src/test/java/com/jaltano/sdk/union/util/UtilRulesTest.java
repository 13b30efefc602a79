package com.jaltano.sdk.union.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltano.sdk.union.util.alipay.PayResult;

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
        assertEquals("{\"B\":\"null\",\"a\":\"x y&z\",\"b\":\"5\"}", HttpParam.map2JsonString(map));
        assertEquals("{\"B\":\"null\",\"a\":\"x+y%26z\",\"b\":\"5\"}", HttpParam.map2JsonURLEncodeString(map));
        assertEquals("{}", HttpParam.map2JsonString(new HashMap<String, Object>()));
        assertEquals("{\"a\":\"1\",\"B\":\"2\"}", HttpParam.ksort(new JSONObject("{\"B\":2,\"a\":1}")));
        assertEquals(2, HttpParam.jsonToMap(new JSONObject("{\"n\":2}")).get("n"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Cryptography.md5("123456"));
    }

    @Test
    public void phoneNumbersAndPasswordsAreChecked() {
        assertTrue(Validator.validatePhoneNum("13800138000"));
        for (String wrong : new String[]{"23800138000", "1380013800", "138001380001", "1380013800a", null}) {
            assertFalse(wrong, Validator.validatePhoneNum(wrong));
        }
        assertTrue(Validator.validatePassword("Ab1!~_x"));
        for (String wrong : new String[]{"ab c12", "密码123456", "", null}) {
            assertFalse(wrong, Validator.validatePassword(wrong));
        }
    }

    @Test
    public void alipayResultIsSplitIntoItsParts() {
        PayResult result = new PayResult("resultStatus={8000};memo={处理中};result={out_trade_no=T1}");
        assertEquals("8000", result.getResultStatus());
        assertEquals("处理中", result.getMemo());
        assertEquals("out_trade_no=T1", result.getResult());
    }
}
