/*
 * Wraps the app's default SharedPreferences behind static getters and setters. The constructor
 * fills the static preferences field, so a PrefsHelper must be created before any static call;
 * until then preferences is null. For an absent key the getters return fixed defaults: false,
 * true, an empty string or 0.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    /**
     * Every instance overwrites the same static field, so all static calls use the preferences
     * from the most recent construction.
     */
    public PrefsHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
    public static Boolean getBooleanOrTrue(String key) {
        return preferences.getBoolean(key, true);
    }

    public static String getString(String key) {
        return preferences.getString(key, "");
    }
    public static String getStringOr(String key, String def) {
        return preferences.getString(key, def);
    }


    public static Float getFloat(String key) {
        return preferences.getFloat(key, 0);
    }

    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * remove2 and putBoolean2 write synchronously with commit, while putString2 and putInt2 queue
     * the write with apply. Each call replaces the shared static editor.
     */
    public static void remove2(String key) {
        editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putBoolean2(String key, Boolean value) {

        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putString2(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putInt2(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }


}
