/*
 * Static wrappers around the app's default SharedPreferences, with each call fetching the
 * preferences from the application context. Writes use apply(), which updates the in-memory values
 * at once and saves to disk in the background, so a read right after a write sees the new value.
 * Missing keys read as false, 0, 0L or an empty string.
 */
package com.soldanix.zapbuddy.sync;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.soldanix.zapbuddy.MyApplication;

public class PreferenceHelper {

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        prefs.putBoolean(key, value);
        prefs.apply();
    }

    /**
     * Missing keys read false, so flags that should start true must be seeded, as
     * AppSettings.initDefaults does.
     */
    public static boolean getBoolean(String key) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getBoolean(key, false);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        prefs.putString(key, value);
        prefs.apply();
    }

    public static String getString(String key) {
        // A null or empty key returns an empty string without touching the preferences; a missing
        // key also gives an empty string.
        if(!TextUtils.isEmpty(key)){
            return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getString(key, "");
        } else {
            return "";
        }
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        prefs.putInt(key, value);
        prefs.apply();
    }

    public static int getInt(String key) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt(key, 0);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
        prefs.putLong(key, value);
        prefs.apply();
    }

    public static long getLong(String key) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getLong(key, 0L);
    }

    public static boolean containsKey(String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).contains(key);
    }

    /**
     * Removes every key, including the AppSettings ones; a later AppSettings.ensureInitialized
     * writes the defaults back.
     */
    public static void clearAll()
    {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit().clear().apply();
    }

}
