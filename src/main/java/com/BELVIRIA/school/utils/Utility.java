package com.BELVIRIA.school.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's one preferences file.
 */
public class Utility {
    private static final String PREFERENCES = "school_preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The stored string, or the literal "" when nothing is stored under key. */
    public static String getSharedPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setSharedPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void clearSharedPreferences(Context context) {
        preferences(context).edit().clear().apply();
    }
}
