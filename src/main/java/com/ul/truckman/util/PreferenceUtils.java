/*
 * Static getters and setters for String and int settings. Every call opens the app's one
 * preferences file, and every write is made with a synchronous commit.
 */
package com.ul.truckman.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ul.truckman.frame.Common;

/**
 * Reads and writes the app's settings. They live in the app's one preferences file,
 * Common.getSharedPreferencesFile() ("config"), which Common.getOpenUDID reads too. The key names
 * are listed in PreferenceConstants.
 */
public class PreferenceUtils {

    public static String getPrefString(Context context, String key, String defaultValue) {
        // defaultValue is returned when the key is missing. A key stored with another type makes
        // getString throw ClassCastException, so each key must always keep one type.
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * commit() rather than apply(): the process may end right after (System.exit in
     * HomeMainActivity), and the value must be stored by then.
     */
    public static void setPrefString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        // Uses the same synchronous commit as setPrefString, which blocks the calling thread until
        // the file is written.
        getPreferences(context).edit().putInt(key, value).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app. Android returns the same SharedPreferences
        // object for a given name within a process, so repeating the lookup on every call is
        // cheap.
        return context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
    }
}
