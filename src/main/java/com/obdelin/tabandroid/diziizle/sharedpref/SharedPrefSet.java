package com.obdelin.tabandroid.diziizle.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preferences file for the whole app. A get returns the given default when the key
 * is absent; a put is seen by the next read at once.
 */
public class SharedPrefSet {
    private static final String PREF_NAME = "DIZITAB_PREF";
    private SharedPreferences preferences;

    public SharedPrefSet(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
