/*
 * Checks the developer probes download cycle against a local ingest server, with the debug system
 * property set. The first check downloads the dev probes with status 200. A later check gets 304
 * and leaves the stored file alone. After the server's copy changes, a check downloads the newer
 * file. The server records each request line with its status, and gets() keeps only the GET lines.
 * The stored file's modification time is compared with the time given to the server. waitFor polls
 * because downloads happen off the test thread.
 */
package com.raldavio.runtime.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raldavio.runtime.RuntimeTestSupport;
import com.raldavio.runtime.integrations.CodeController;
import com.raldavio.runtime.probes.ProbesController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ProbesIngestServer;

@RunWith(RobolectricTestRunner.class)
public class ProbesDownloadTest {
    /**
     * A request line as the server records it. The status code follows the trailing space.
     */
    private static final String DEV_URL = "GET /project/YOUR_PROJECT_ID/audience/dev/current.probes ";
    private ProbesIngestServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void developerGetsDevProbesThen304ThenTheNewerFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ProbesIngestServer.start(new File(app.getCacheDir(), "server"));
        // Truncated to whole seconds and moved a minute into the past, so the saved file's
        // modification time can equal it exactly. For example, 1700000012345 becomes
        // 1700000012000, and then 1699999952000.
        long first = System.currentTimeMillis() / 1000 * 1000 - 60_000;
        server.setProbes("YOUR_PROJECT_ID", "dev", probes("ringer_saved"), first);
        // Selects the developer path, which requests the dev audience shown in DEV_URL.
        ShadowSystemProperties.override("debug.raldavio", "true");

        RuntimeTestSupport.grantManifestPermissions(app);
        // Permissions are granted before onContext starts the runtime.
        RuntimeTestSupport.onContext(app);

        waitFor(() -> ProbesController.isEventDefined("ringer_saved"));
        // The on-enter method hash in the downloaded definition is now active.
        assertTrue(CodeController.activeOnEnterMethodHashes.contains(1769636738047471360L));
        assertEquals(DEV_URL + "200", gets().get(0));
        File current = new File(RuntimeTestSupport.storage(app), "probes_/dev.current.probes");
        assertEquals(first, current.lastModified());

        // The next check, 10 s later for a developer (reload ends the wait after that), finds the
        // file unchanged.
        waitFor(() -> {
            ProbesController.reload();
            // Only GETs are counted, so upload POSTs running at the same time do not end the wait
            // early.
            return gets().size() == 2;
        });
        assertEquals(DEV_URL + "304", gets().get(1));
        // After the 304 answer the file still has the old time, so it was not rewritten.
        assertEquals(first, current.lastModified());

        // Thirty seconds later than first and still in the past, so the server's copy is newer
        // than the stored one.
        long second = first + 30_000;
        server.setProbes("YOUR_PROJECT_ID", "dev", probes("ringer_saved_v2"), second);
        waitFor(() -> {
            ProbesController.reload();
            return ProbesController.isEventDefined("ringer_saved_v2");
        });
        assertEquals(DEV_URL + "200", gets().get(2));
        assertEquals(second, current.lastModified());
        // Loading dev probes also posts a notification carrying this text.
        assertTrue(RuntimeTestSupport.notificationTexts(app).contains("raldavio test probes loaded"));
    }

    /** The probes downloads the server answered (uploads left out). */
    private List<String> gets() {
        List<String> gets = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("GET ")) {
                gets.add(request);
            }
        }
        return gets;
    }

    /**
     * Builds a probes file with one on_method_enter event and empty bytecode. Its methodHash is
     * the value the test expects in activeOnEnterMethodHashes.
     */
    private static String probes(String eventName) {
        return "{\"buildTime\": 1700000000000, \"events\": [" + RuntimeTestSupport.event(eventName, "on_method_enter",
                "\"member\": {\"containerHash\": \"6053805268693776872\", \"methodHash\": \"1769636738047471360\"}", "", "") + "]}";
    }

    /**
     * Polls up to 600 times, 50 ms apart, so about 30 s, then checks the condition once more. A
     * condition with side effects, such as reload, therefore runs one extra time after it first
     * succeeds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
