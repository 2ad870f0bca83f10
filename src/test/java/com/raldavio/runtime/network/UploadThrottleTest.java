/*
 * Checks that a throttled upload makes the runtime write a retry deadline and then drop events.
 * The server gets setReportLimit(0, 120) before the runtime starts. Once the deadline file
 * appears, a ringer-mode change must add no flushed lines and no second POST.
 */
package com.raldavio.runtime.network;

import static com.raldavio.runtime.network.ProbesDownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnetra.wearlauncher.Settings;
import com.raldavio.runtime.MethodProbesTest;
import com.raldavio.runtime.RuntimeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.ProbesIngestServer;

@RunWith(RobolectricTestRunner.class)
public class UploadThrottleTest {
    private ProbesIngestServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tooManyRequestsThrottleUntilRetryAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ProbesIngestServer.start(new File(app.getCacheDir(), "server"));
        server.setReportLimit(0, 120);
        // Taken before the runtime starts, so any refusal comes later and start + 120 000 is a
        // safe lower bound for the deadline.
        long start = System.currentTimeMillis();
        RuntimeTestSupport.start(app, MethodProbesTest.RINGER_PROBES);

        File throttle = new File(RuntimeTestSupport.storage(app), "logfiles-outgoing/throttle");
        // Waits for a nonempty file because an empty one would fail the parse below.
        waitFor(() -> throttle.exists() && throttle.length() > 0);
        long until = Long.parseLong(new String(Files.readAllBytes(throttle.toPath())).trim());
        // With start at 1 000 000 and this check at 1 004 000, until must lie from 1 120 000 to 1
        // 124 000.
        assertTrue(until >= start + 120_000 && until <= System.currentTimeMillis() + 120_000);

        // Until then new events are dropped: nothing more is written or sent.
        int filesBefore = RuntimeTestSupport.flushedLines(app).size();
        Settings.saveNormalRingerMode(app, 2);
        assertEquals(filesBefore, RuntimeTestSupport.flushedLines(app).size());
        assertEquals(1, server.requests().stream().filter(request -> request.startsWith("POST ")).count());
    }
}
