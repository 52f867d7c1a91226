/*
 * Wraps a SharedPreferences file, either the app's default file or one chosen by name, with typed
 * getters and putters. Getters fall back to fixed defaults when a key is absent, and each put
 * opens its own editor. Both constructors take the context from LitePalApplication, so no Context
 * has to be passed in.
 */
package com.jaeger.justdo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.litepal.LitePalApplication;

/**
 * SharedPreferences by name; every put is committed at once.
 */
public class SPUtils {
    private SharedPreferences sp;

    // The app's default preferences file
    public SPUtils() {
        sp = PreferenceManager.getDefaultSharedPreferences(LitePalApplication.getContext());
    }

    /**
     * The same name always opens the same file, so separate instances share data; MODE_PRIVATE
     * keeps the file to this app.
     */
    public SPUtils(String name) {
        sp = LitePalApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Missing keys read as 0 here, as false from the one-argument getBoolean, and as null from
     * getString.
     */
    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putInt(String key, int value) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        sp.edit().putInt(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }
}
