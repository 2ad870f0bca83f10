package com.jalnetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preference store, the one its settings screens write.
 */
public class DefaultSharedPreferences {

    /**
     * This is the same store the PreferenceFragment screens write, so listeners registered here
     * see their changes.
     */
    public static SharedPreferences get(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
