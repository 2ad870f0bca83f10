/*
 * Checks a complete upload. The runtime starts with no probes on the server, so the public probes
 * download is answered 404. Saving the ringer mode then records a ringer_saved event with a mode
 * param. That event reaches the server as one NDJSON line, together with report fields such as
 * formatVersion, currentSessionId, reportId, clientTime and deviceId. Once the upload is
 * delivered, the outgoing files are deleted and a flush returns true.
 */
package com.raldavio.runtime.network;

import static com.raldavio.runtime.network.ProbesDownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnetra.wearlauncher.Settings;
import com.raldavio.runtime.MethodProbesTest;
import com.raldavio.runtime.RuntimeTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import standin.ProbesIngestServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private ProbesIngestServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eventsArriveAsNdjsonAndTheirFilesAreDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ProbesIngestServer.start(new File(app.getCacheDir(), "server"));
        RuntimeTestSupport.start(app, MethodProbesTest.RINGER_PROBES);

        Settings.saveNormalRingerMode(app, 2);

        // Waits until a line carries the value 2 saved just above.
        waitFor(() -> server.lines("YOUR_PROJECT_ID").stream().anyMatch(line -> line.contains("\"longValue\":2")));
        assertTrue(server.requests().contains("GET /project/YOUR_PROJECT_ID/audience/public/current.probes 404"));
        JSONObject event = null;
        // Keeps the last line that has params, which is the ringer event rather than a definition
        // line.
        for (String line : server.lines("YOUR_PROJECT_ID")) {
            if (line.contains("\"params\"")) {
                event = new JSONObject(line);
            }
        }
        assertEquals("ringer_saved", event.getString("eventName"));
        assertEquals("mode", event.getJSONArray("params").getJSONObject(0).getString("key"));
        // The most recent report the server received, whose session id must match the event's.
        Map<String, String> report = server.reports("YOUR_PROJECT_ID").get(server.reports("YOUR_PROJECT_ID").size() - 1);
        assertEquals("2", report.get("formatVersion"));
        assertEquals(event.getString("sessionId"), report.get("currentSessionId"));
        assertTrue(report.get("reportId").matches("[A-Za-z0-9_-]{22}"));
        assertTrue(report.containsKey("clientTime") && report.containsKey("deviceId"));
        // Waiting for the deletion first leaves the flush below with nothing to send.
        waitFor(() -> RuntimeTestSupport.outgoingFiles(app) == 0);
        // With everything delivered, a flush has nothing to wait for.
        assertTrue(ServerOut.flush(1500));
    }
}
