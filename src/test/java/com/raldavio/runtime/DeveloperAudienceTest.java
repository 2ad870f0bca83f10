/*
 * Checks that the debug.raldavio system property puts the runtime in the developer audience. In
 * that audience the runtime reads the developer probes file and posts a notification saying
 * developer mode is on.
 */
package com.raldavio.runtime;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnetra.wearlauncher.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeveloperAudienceTest {

    @Test
    public void debugPropertyMakesADeveloperWithDevProbesAndNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With this property set, the runtime is expected to take the developer audience.
        ShadowSystemProperties.override("debug.raldavio", "true");
        // Only the developer probes file defines ringer_saved, because start writes a public file
        // with no events; the event below therefore proves the developer file was used.
        RuntimeTestSupport.writeProbes(app, "dev.current.probes", MethodProbesTest.RINGER_PROBES);

        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": []}");
        Settings.saveNormalRingerMode(app, 2);

        assertTrue(RuntimeTestSupport.notificationTexts(app).contains("raldavio developer mode enabled"));
        assertNotNull(RuntimeTestSupport.find(RuntimeTestSupport.flushedLines(app), "ringer_saved", "params"));
    }
}
