/*
 * Checks the reaction when the server marks the project as gone. The first upload answer makes the
 * runtime write the gone file, and events recorded afterwards are not uploaded. The server state
 * is set before start. The test then waits for the file and records a ringer event through the
 * app's settings code. After 3 s it expects a single POST in total and no stored lines.
 */
package com.raldavio.runtime.network;

import static com.raldavio.runtime.network.ProbesDownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnetra.wearlauncher.Settings;
import com.raldavio.runtime.MethodProbesTest;
import com.raldavio.runtime.RuntimeTestSupport;
import com.raldavio.runtime.util.Storage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.ProbesIngestServer;

@RunWith(RobolectricTestRunner.class)
public class UploadGoneTest {
    private ProbesIngestServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void goneProjectWritesTheGoneFileAndUploadsStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ProbesIngestServer.start(new File(app.getCacheDir(), "server"));
        server.setGone("YOUR_PROJECT_ID");
        RuntimeTestSupport.start(app, MethodProbesTest.RINGER_PROBES);

        // The gate of the next start reads this file.
        File gone = Storage.getGoneFilePath(app, RuntimeTestSupport.INGEST_URL);
        waitFor(gone::exists);
        // Records a new ringer_saved event after the gone answer. With uploads stopped, it causes
        // no further POST.
        Settings.saveNormalRingerMode(app, 2);
        // A fixed sleep, because the check is that nothing arrives and waitFor can only poll for
        // something appearing.
        Thread.sleep(3000);
        assertEquals(1, server.requests().stream().filter(request -> request.startsWith("POST ")).count());
        assertTrue(server.lines("YOUR_PROJECT_ID").isEmpty());
    }
}
