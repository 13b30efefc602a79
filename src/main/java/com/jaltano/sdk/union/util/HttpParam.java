/*
 * Turns a HashMap or JSONObject into a JSON-style string with sorted keys, and turns a JSONObject
 * back into a HashMap. Each string builder concatenates quoted entries by hand, then drops the
 * trailing comma, so empty input gives "{}".
 */
package com.jaltano.sdk.union.util;

import com.jaltano.sdk.union.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * 请求参数转换工具类
 */
public class HttpParam {

    /**
     * 将Map转化成json格式字符串
     * @param data
     * @return
     */
    public static String map2JsonString(HashMap<String, Object> data) {
        String json = "{";
        //使用TreeSet.升序排序
        SortedSet<String> sortedKey = new TreeSet<String>(data.keySet());
        for (String key : sortedKey) {
            // Every value becomes quoted text: a null value gives "null" in quotes, and a nested
            // map gives its toString text.
            String value = String.valueOf(data.get(key));
            json = json + JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",";
        }
        //去掉最后一个逗号 并添加尾部大括号
        json = (json.endsWith(",") ? json.substring(0, json.length() - 1) : json) + "}";

        return json;
    }

    // 将Map转化成json格式字符串, value做URL编码
    public static String map2JsonURLEncodeString(HashMap<String, Object> data) {
        String json = "{";
        //使用TreeSet.升序排序
        SortedSet<String> sortedKey = new TreeSet<String>(data.keySet());
        for (String key : sortedKey) {
            String value = String.valueOf(data.get(key));
            try {
                // The value is URL-encoded before quoting, so "a b" becomes "a+b". If encoding
                // throws, that key is left out of the result.
                json = json + JSONObject.quote(key) + ":" + JSONObject.quote(URLEncoder.encode(value, "UTF-8")) + ",";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        //去掉最后一个逗号 并添加尾部大括号
        json = (json.endsWith(",") ? json.substring(0, json.length() - 1) : json) + "}";

        Log.d("HttpParam json result: " + json);
        return json;
    }

    /**
     * 将Json转化成字符串,key值升序排序（忽略大小写）
     * @param data
     * @return
     */
    public static String ksort(JSONObject data) {
        String json = "{";
        // The array is sized from data.length(), so the key loop fills every slot exactly.
        String[] keyArray = new String[data.length()];
        int i = 0;
        //将key放到array中
        Iterator<String> it = data.keys();
        while(it.hasNext()){
            String key = it.next();
            keyArray[i] = key;
            i++;
        }

        //给key值排序
        Arrays.sort(keyArray, String.CASE_INSENSITIVE_ORDER);
        for (String key : keyArray) {
            String value = String.valueOf(data.opt(key));
            json = json + JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",";
        }
        //去掉最后一个逗号 并添加尾部大括号
        json = (json.endsWith(",") ? json.substring(0, json.length() - 1) : json) + "}";

        return json;
    }

    /**
     * 将Json对象转成Map
     * @param object json对象
     * @return Map对象
     */
    public static HashMap<String, Object> jsonToMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the stored object, so nested JSONObject or JSONArray values stay as they
            // are rather than becoming maps.
            Object value = object.opt(key);
            map.put(key, value);
        }

        Log.i("HttpParam json : " + object);
        Log.i("HttpParam map : " + map);
        return map;
    }


}
