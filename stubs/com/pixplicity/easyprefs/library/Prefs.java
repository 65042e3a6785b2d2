/*
 * Stand-in for the EasyPrefs library, which no reachable registry serves: only the members this
 * app calls, keeping each value in the app's SharedPreferences.
 */
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    private static SharedPreferences preferences;

    private Prefs() {
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Call once, from Application.onCreate, before any screen reads a value. */
    public static final class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public void build() {
            preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }
}
