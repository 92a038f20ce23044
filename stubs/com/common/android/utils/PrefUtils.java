/** Stand-in for the Android utility library's SPUtils: one SharedPreferences store for every key. */
package com.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefUtils {
    private static PrefUtils instance;
    private final SharedPreferences prefs;

    private PrefUtils() {
        prefs = Utils.app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PrefUtils getInstance() {
        if (instance == null) instance = new PrefUtils();
        return instance;
    }

    public int get(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
