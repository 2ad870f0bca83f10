/*
 * Checks that a gone marker file for the ingest API version keeps the runtime from enabling any
 * probe, even though valid probes are present.
 */
package com.raldavio.runtime;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raldavio.runtime.integrations.CodeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartGatesGoneFileTest {

    @Test
    public void goneFileForTheIngestUrlKeepsRuntimeOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Where the upload writes it after an HTTP 410 for this URL.
        File gone = new File(RuntimeTestSupport.storage(app), "gone/v1alpha1");
        // The parent folder may not exist yet in a fresh test sandbox, and createNewFile needs it.
        gone.getParentFile().mkdirs();
        gone.createNewFile();

        RuntimeTestSupport.start(app, MethodProbesTest.RINGER_PROBES);

        // An empty set of method-enter hashes means no probe was activated.
        assertTrue(CodeController.activeOnEnterMethodHashes.isEmpty());
    }
}
