/*
 * Wraps one shared, preconfigured Jackson ObjectMapper; every method catches parse and write
 * errors, logs them and returns null, so callers must null-check.
 */
package com.veldavio.campus.android.util;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.List;

/**
 * JSON 与对象互转 (Jackson); 解析失败或 "null" 文本返回 null
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";
    /**
     * Unknown JSON fields are ignored, a lone value is accepted where a list is expected, and
     * beans without properties serialize as {} instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static <T> T parseObject(String json, Class<T> clazz) {
        // The literal text null is treated like empty input and returns null without calling
        // Jackson.
        if (StringUtils.isEmpty(json) || "null".equals(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "parseObject failed: " + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json) || "null".equals(json)) {
            return null;
        }
        try {
            // constructCollectionType keeps the element class at runtime, so items become clazz
            // instances rather than maps; with ACCEPT_SINGLE_VALUE_AS_ARRAY, a single object as
            // input yields a one-element list.
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            Log.e(TAG, "parseList failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            Log.e(TAG, "toJson failed: " + e.getMessage());
            return null;
        }
    }
}
