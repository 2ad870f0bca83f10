/*
 * Saves and reads the user's normal ringer mode as an int under the key "ringer_mode" in the app's
 * default shared preferences. Both public methods get their preferences through the private
 * getSharedPreferences, so a write and a later read go to the same store. Each method reports
 * entry and thrown exceptions to the runtime hooks when the toggles are set, then rethrows.
 */
package com.jalnetra.wearlauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.jalnetra.util.DefaultSharedPreferences;

@com.raldavio.runtime.ClassMetadata(clazz = 6053805268693776872L, container = 6053805268693776872L, user = true)
public class Settings {

    static {
        com.raldavio.runtime.RT.onClassInit(Settings.class);
    }

    @com.raldavio.runtime.OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;


    @com.raldavio.runtime.OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    @com.raldavio.runtime.MethodMetadata(method = 2470748843439652800L)
    public Settings() {
        try {
            if ($ON_ENTER_TOGGLE) {
                com.raldavio.runtime.RT.onEnter(-1690288306136791043L, null);
            }

        } catch (Throwable t) {
            if ($ON_THROW_TOGGLE) {
                com.raldavio.runtime.RT.onThrow(t, -1690288306136791043L, null);
            }

            throw t;
        }

    }

    @com.raldavio.runtime.MethodMetadata(method = -6763987338829360L)
    private static SharedPreferences getSharedPreferences(Context context) {

        try {
            if ($ON_ENTER_TOGGLE) {
                com.raldavio.runtime.RT.onEnter(856752991798869900L, null, context);
            }

            return DefaultSharedPreferences.get(context);
        } catch (Throwable t) {
            if ($ON_THROW_TOGGLE) {
                com.raldavio.runtime.RT.onThrow(t, 856752991798869900L, null, context);
            }

            throw t;
        }
    }

    @com.raldavio.runtime.MethodMetadata(method = -261218124930988720L)
    public static void saveNormalRingerMode(Context context, int normalRingerMode) {

        try {
            if ($ON_ENTER_TOGGLE) {
                com.raldavio.runtime.RT.onEnter(1769636738047471360L, null, context, new Integer(normalRingerMode));
            }

            getSharedPreferences(context).edit()
                    .putInt("ringer_mode", normalRingerMode)
                    .apply();
        } catch (Throwable t) {
            if ($ON_THROW_TOGGLE) {
                com.raldavio.runtime.RT.onThrow(t, 1769636738047471360L, null, context, new Integer(normalRingerMode));
            }

            throw t;
        }
    }

    @com.raldavio.runtime.MethodMetadata(method = -1165872398561744976L)
    public static int getNormalRingerMode(Context context) {

        try {
            if ($ON_ENTER_TOGGLE) {
                com.raldavio.runtime.RT.onEnter(2511769071771326488L, null, context);
            }

            return getSharedPreferences(context).getInt("ringer_mode", AudioManager.RINGER_MODE_NORMAL);
        } catch (Throwable t) {
            if ($ON_THROW_TOGGLE) {
                com.raldavio.runtime.RT.onThrow(t, 2511769071771326488L, null, context);
            }

            throw t;
        }
    }
}
