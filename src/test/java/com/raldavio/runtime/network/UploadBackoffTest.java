/*
 * Checks that a failed report upload keeps the event files on disk and that a later retry delivers
 * them. The server fails the first report. Once any POST has arrived, the test reads the lines
 * still on disk. It then waits until the server has stored that many lines and checks that at
 * least 3 s passed. It also checks that the POST statuses were 500 and then 200, and that the
 * outgoing files end up deleted.
 */
package com.raldavio.runtime.network;

import static com.raldavio.runtime.network.ProbesDownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raldavio.runtime.MethodProbesTest;
import com.raldavio.runtime.RuntimeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import standin.ProbesIngestServer;

@RunWith(RobolectricTestRunner.class)
public class UploadBackoffTest {
    private ProbesIngestServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void failingServerKeepsTheFilesAndIsRetriedAfterBackOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ProbesIngestServer.start(new File(app.getCacheDir(), "server"));
        server.failNextReports(1);
        RuntimeTestSupport.start(app, MethodProbesTest.RINGER_PROBES);

        // The first POST is the one the server fails, so the files read just after it are the ones
        // kept after the failure.
        waitFor(() -> server.requests().stream().anyMatch(request -> request.startsWith("POST ")));
        long failedAt = System.currentTimeMillis();
        List<?> kept = RuntimeTestSupport.flushedLines(app);
        assertTrue(kept.size() >= 2); // the two event definitions, still on disk

        // Equal counts mean the retry delivered exactly the lines that had stayed on disk.
        waitFor(() -> server.lines("YOUR_PROJECT_ID").size() == kept.size());
        assertTrue(System.currentTimeMillis() - failedAt >= 3000); // backed off about 4 s
        List<String> posts = server.requests().stream().filter(request -> request.startsWith("POST ")).toList();
        // The last three characters of each recorded request line are its status code.
        assertEquals("[500, 200]", posts.stream().map(post -> post.substring(post.length() - 3)).toList().toString());
        waitFor(() -> RuntimeTestSupport.outgoingFiles(app) == 0);
    }
}
