/*
 * Checks that settings sync both ways with a __sync_version counter stored inside the settings
 * map. The watch sends its copy's version on /settings_get, and the phone answers with its whole
 * map only when that version is behind. A change sent on /settings_changed is written to
 * DefaultSharedPreferences, the version goes up, and the new map is pushed on /settings_update. A
 * vibration pattern is forwarded on its own path.
 */
package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnetra.util.DefaultSharedPreferences;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {

    @Test
    public void settingsGoBothWaysWithTheirSyncVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the value before startPhone, so it is already in the map the phone sends
        // first.
        DefaultSharedPreferences.get(app).edit().putBoolean("pref_vibrate_in_theater_mode", false).commit();
        startPhone(app);

        // An outdated copy on the watch gets the phone's settings; an up-to-date one gets nothing.
        watchSends("/settings_get", out -> { out.writeUTF(""); out.writeLong(0); });
        ObjectInputStream update = watchReceives("/settings_update");
        assertEquals("", update.readUTF());
        Map<?, ?> settings = (Map<?, ?>) update.readObject();
        assertEquals(false, settings.get("pref_vibrate_in_theater_mode"));
        // The phone's map is at version 1, so the watch's version 0 is behind; on the next line
        // version 1 is equal, and the phone sends nothing.
        assertEquals(1L, settings.get("__sync_version"));
        watchSends("/settings_get", out -> { out.writeUTF(""); out.writeLong(1); });
        assertFalse(watchGetsAny("/settings_update"));

        // A change on the watch is stored, and the new version goes back to every watch.
        watchSends("/settings_changed", out -> {
            out.writeUTF("");
            out.writeUTF("pref_vibrate_in_theater_mode");
            out.writeObject(Boolean.TRUE);
        });
        assertTrue(DefaultSharedPreferences.get(app).getBoolean("pref_vibrate_in_theater_mode", false));
        update = watchReceives("/settings_update");
        update.readUTF();
        // After the change is stored, the version rises from 1 to 2.
        assertEquals(2L, ((Map<?, ?>) update.readObject()).get("__sync_version"));

        // The pattern string goes to the watch unchanged on /settings_demo_vibration.
        Connection.get(app, ApplicationSettings.class).onVibrationSettingChanged("0,200,100,200");
        assertEquals("0,200,100,200", watchReceives("/settings_demo_vibration").readUTF());
    }
}
