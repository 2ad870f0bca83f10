/*
 * Checks that without the INTERNET permission the runtime activates no probe and posts a warning
 * notification for developers.
 */
package com.raldavio.runtime;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raldavio.runtime.integrations.CodeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class StartGatesNoInternetTest {

    @Test
    public void withoutInternetPermissionRuntimeStaysOffAndWarnsDevelopers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("debug.raldavio", "true");
        // Developer mode and developer probes are set up so that the warning, which goes to
        // developers, can be seen.
        RuntimeTestSupport.writeProbes(app, "dev.current.probes", MethodProbesTest.RINGER_PROBES);

        // Calling onContext directly, unlike start, skips grantManifestPermissions, so INTERNET
        // stays ungranted.
        RuntimeTestSupport.onContext(app);

        assertTrue(RuntimeTestSupport.notificationTexts(app).contains("raldavio requires INTERNET permission"));
        assertTrue(CodeController.activeOnEnterMethodHashes.isEmpty());
    }
}
