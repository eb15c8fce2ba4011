/*
 * Static wrapper around the app's default SharedPreferences that also holds the key names
 * AppSettings reads and writes. Every call fetches the preferences from MyApplication's context,
 * and the class keeps no state of its own. Setters use apply, which updates the in-memory values
 * at once and writes to disk in the background. Getters return a fixed fallback for a missing key
 * (false, "", 0 or 0L), and hasKey tells a missing key apart from a stored fallback value.
 */
package com.soldanix.zapbuddy.bluetooth;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.soldanix.zapbuddy.MyApplication;

public class PreferenceStore {

    /**
     * All keys share one prefix in the single default preferences file, so each must stay unique
     * and always be read with the type it was written with; SharedPreferences throws
     * ClassCastException if, for example, an int key is read with getBoolean.
     */
    public static final String ALERTS_SOUND_GROUP = "com.soldanix.zapbuddy.defaults.alerts.sound.group";
    public static final String ALERTS_NOTIFY_GROUP = "com.soldanix.zapbuddy.defaults.alerts.notify.group";
    public static final String ALERTS_SOUND_PLAY_GROUP = "com.soldanix.zapbuddy.defaults.alerts.sound.group.play";
    public static final String ALERT_VIBRATE_GROUP = "com.soldanix.zapbuddy.defaults.alert.vibrate.group";
    public static final String AUTO_JOIN_GROUP = "com.soldanix.zapbuddy.defaults.auto.join.group";

    public static final String ALERTS_SOUND_USER = "com.soldanix.zapbuddy.defaults.alerts.sound.user";
    public static final String ALERTS_CALL_SOUND_USER = "com.soldanix.zapbuddy.defaults.alerts.call.sound.user";
    public static final String ALERTS_NOTIFY_USER = "com.soldanix.zapbuddy.defaults.alerts.notify.user";
    public static final String ALERTS_SOUND_PLAY_USER = "com.soldanix.zapbuddy.defaults.alerts.sound.user.play";
    public static final String ALERT_VIBRATE_USER = "com.soldanix.zapbuddy.defaults.alert.vibrate.user";

    public static final String USER_MESSAGE_CHANNEL_ID = "com.soldanix.zapbuddy.defaults.user.message.channel.id";
    public static final String GROUP_MESSAGE_CHANNEL_ID = "com.soldanix.zapbuddy.defaults.group.message.channel.id";

    public static final String COMPRESS_MEDIA = "com.soldanix.zapbuddy.defaults.compress.media";
    public static final String LAST_SEEN = "com.soldanix.zapbuddy.defaults.show.lastseen";
    public static final String READ_RECEIPTS = "com.soldanix.zapbuddy.defaults.read.receipts";

    public static final String PHOTO_MOBILE_DOWNLOAD_USER = "com.soldanix.zapbuddy.defaults.photo.download.mobile.data.user";
    public static final String VIDEO_MOBILE_DOWNLOAD_USER = "com.soldanix.zapbuddy.defaults.video.download.mobile.data.user";
    public static final String PHOTO_WIFI_DOWNLOAD_USER = "com.soldanix.zapbuddy.defaults.photo.download.wifi.user";
    public static final String VIDEO_WIFI_DOWNLOAD_USER = "com.soldanix.zapbuddy.defaults.video.download.wifi.user";

    public static final String PHOTO_MOBILE_DOWNLOAD_GROUP = "com.soldanix.zapbuddy.defaults.photo.download.mobile.data.group";
    public static final String VIDEO_MOBILE_DOWNLOAD_GROUP = "com.soldanix.zapbuddy.defaults.video.download.mobile.data.group";
    public static final String PHOTO_WIFI_DOWNLOAD_GROUP = "com.soldanix.zapbuddy.defaults.photo.download.wifi.group";
    public static final String VIDEO_WIFI_DOWNLOAD_GROUP = "com.soldanix.zapbuddy.defaults.video.download.wifi.group";

    public static final String PHOTO_TYPE = "com.soldanix.zapbuddy.defaults.phototype";
    public static final String LOCATION_TYPE = "com.soldanix.zapbuddy.defaults.locationtype";

    public static final String FORGOT_PASSWORD_DATE = "com.soldanix.zapbuddy.defaults.forgotpassword.date";

    /**
     * apply reports no failure, and a read straight after it already sees the new value before it
     * reaches disk.
     */
    public static void setBoolean(String key, boolean val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    /**
     * A missing key reads as false; use hasKey when false and unset must be told apart.
     */
    public static boolean getBoolean(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return prefs.getBoolean(key, false);
    }

    public static void setString(String key, String val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    /**
     * A null or empty key returns "" without opening the preferences; a missing key also gives "",
     * so an unset string cannot be told from a stored empty one.
     */
    public static String getString(String key) {
        if(!TextUtils.isEmpty(key)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
            return prefs.getString(key, "");
        }

        return "";
    }

    public static void setInt(String key, int val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    /**
     * A missing key reads 0, which AppSettings.getLastSeen passes straight to
     * PrivacyLevel.fromInt.
     */
    public static int getInt(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return prefs.getInt(key, 0);
    }

    public static void setLong(String key, long val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.apply();
    }

    /**
     * A missing key reads 0, which AppSettings turns into a Date at the epoch.
     */
    public static long getLong(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return prefs.getLong(key, 0);
    }

    /**
     * contains is true even for a stored false or 0, which AppSettings.initDefaults uses to seed
     * each default only when its key is absent.
     */
    public static boolean hasKey(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        if(prefs.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * Removes every key in the default preferences file, including any not declared here; an
     * AppSettings instance already built in this process does not run initDefaults again, so
     * defaults return only when the process starts again.
     */
    public static void clearAll() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());

        prefs.edit().clear().apply();
    }

}
