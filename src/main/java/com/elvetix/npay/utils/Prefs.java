/*
 * A static wrapper over the app's default SharedPreferences. init must run before any getter or
 * putString, because each of them reads the static preferences field.
 */
package com.elvetix.npay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The SDK's settings, in the app's default SharedPreferences; NPay.build() sets it up. */
public class Prefs {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Takes the application context, so the static field holds no Activity. A second call
        // simply replaces the instance.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background, but getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
