/*
 * Checks the choice made at start between a downloaded probes file and the built-in probes. A
 * public current file is written with its modification time set 1000 ms below a fixed timestamp,
 * and then the runtime starts. The assertions show that file is not used: its ringer_saved event
 * stays undefined and a builtin probes file is written. The file is written and dated before the
 * runtime starts.
 */
package com.raldavio.runtime.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raldavio.runtime.MethodProbesTest;
import com.raldavio.runtime.RuntimeTestSupport;
import com.raldavio.runtime.probes.ProbesController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProbesStartChoiceTest {

    @Test
    public void downloadedFileOlderThanTheBuildLosesToTheBuiltInProbes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.writeProbes(app, "public.current.probes", MethodProbesTest.RINGER_PROBES);
        File current = new File(RuntimeTestSupport.storage(app), "probes_/public.current.probes");
        current.setLastModified(1614865729297L - 1000);

        RuntimeTestSupport.grantManifestPermissions(app);
        RuntimeTestSupport.onContext(app);

        assertFalse(ProbesController.isEventDefined("ringer_saved"));
        // The builtin file on disk shows which source was taken at start.
        assertTrue(new File(RuntimeTestSupport.storage(app), "probes_/public.builtin.probes").exists());
    }
}
