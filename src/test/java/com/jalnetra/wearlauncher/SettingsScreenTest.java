/*
 * Checks what tapping a settings checkbox does. The new value is stored in the default shared
 * preferences, and a /settings_update is sent to the watch. When the activity's
 * onInterceptChangePreference returns true, the value is still stored but nothing is sent.
 */
package com.jalnetra.wearlauncher;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.jalnetra.util.DefaultSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInPhoneApplication.class)
public class SettingsScreenTest {

    /** A settings screen that takes over every change itself. */
    public static class InterceptingSettingsActivity extends SettingsActivity {
        @Override
        public boolean onInterceptChangePreference(String key) {
            return true;
        }
    }

    @Test
    public void checkboxChangeIsStoredAndReachesTheWatchUnlessIntercepted() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings, "vibrate_in_theater_mode");

        assertTrue(DefaultSharedPreferences.get(settings).getBoolean("vibrate_in_theater_mode", false));
        ObjectInputStream update = watchReceives("/settings_update");
        // The update carries a UTF string, empty here, followed by a map from preference key to
        // new value.
        assertEquals("", update.readUTF());
        assertEquals(true, ((Map<?, ?>) update.readObject()).get("vibrate_in_theater_mode"));

        SettingsActivity intercepting = Robolectric.buildActivity(InterceptingSettingsActivity.class).setup().get();
        tap(intercepting, "show_notifications_on_upgrade");
        // Read through the first activity's context, since both activities use the same default
        // preferences.
        assertTrue(DefaultSharedPreferences.get(settings).getBoolean("show_notifications_on_upgrade", false));
        assertFalse(watchGetsAny("/settings_update"));
    }

    /**
     * Clicks the preference as a user would, by calling Preference's non-public
     * performClick(PreferenceScreen) through reflection. It drains the main looper before looking
     * up the fragment and again after the click, so the change's posted work has finished.
     */
    private static void tap(Activity activity, String key) throws Exception {
        idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(com.jalnetra.wearlibrary.R.id.settingsContent);
        Method performClick = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
        performClick.setAccessible(true);
        performClick.invoke(fragment.findPreference(key), fragment.getPreferenceScreen());
        idle();
    }
}
