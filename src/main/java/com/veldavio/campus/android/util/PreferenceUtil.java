/*
 * Process-wide singleton over one private SharedPreferences file, created lazily from the
 * application instance on the first getInstance call. Primitives map straight onto the preferences
 * API; objects go through JsonUtil as JSON strings, so getObject with the same class reverses
 * putObject. Every write uses commit, which writes synchronously on the calling thread.
 */
package com.veldavio.campus.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldavio.campus.android.CampusApplication;

/**
 * SharedPreferences 封装, 对象以 JSON 保存
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "campus";
    private static PreferenceUtil instance;
    private SharedPreferences preferences;

    private PreferenceUtil(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized PreferenceUtil getInstance() {
        if (instance == null) {
            instance = new PreferenceUtil(CampusApplication.getInstance());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * 读取以 JSON 保存的对象, 没有时返回 null
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        // Also returns null when the stored JSON doesn't parse into clazz.
        return JsonUtil.parseObject(json, clazz);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public void putObject(String key, Object value) {
        // If toJson fails it yields null, and putString with null removes the key, so a later
        // getObject returns null.
        preferences.edit().putString(key, JsonUtil.toJson(value)).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
