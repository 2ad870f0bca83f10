/*
 * Checks that every event line of a run carries the same device id and one shared session id. A
 * property recorded in an earlier session is stored through AudienceProperties before any event
 * fires; it has to reappear in this session's upload under its earlier event id with its stored
 * parameter.
 */
package com.raldavio.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.provider.Settings.Secure;

import com.jalnetra.wearlauncher.Settings;
import com.raldavio.runtime.eventdata.EventData;
import com.raldavio.runtime.network.AudienceProperties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    @Test
    public void eventsShareOneSessionAndOldPropertiesAreReplayedIntoIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The runtime is expected to report this ANDROID_ID as deviceId on every line, which the
        // loop below checks.
        Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "device-1");
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": ["
                + RuntimeTestSupport.event("ringer_saved", "on_method_enter",
                        "\"member\": {\"containerHash\": \"6053805268693776872\", \"methodHash\": \"1769636738047471360\"}", "", "")
                + "," + RuntimeTestSupport.event("watch_model", "on_method_enter",
                        "\"isProperty\": true, \"member\": {\"containerHash\": \"6053805268693776872\", \"methodHash\": \"2511769071771326488\"}", "", "")
                + "]}");
        // A property recorded in an earlier session, an hour ago.
        EventData model = new EventData().setIsProperty(true, false).setParameter("model", "round");
        // Stored with its own event id and a timestamp an hour back, as if recorded in an earlier
        // session.
        AudienceProperties.put("earlier-id", "watch_model", model, System.currentTimeMillis() - 3600_000L);

        Settings.saveNormalRingerMode(app, 2);
        Settings.saveNormalRingerMode(app, 1);

        List<JSONObject> lines = RuntimeTestSupport.flushedLines(app);
        String session = null;
        int ringerEvents = 0;
        for (JSONObject line : lines) {
            if (line.has("recordingStartTimestamp")) {
                continue; // event definitions
            }
            assertEquals("device-1", line.getString("deviceId"));
            // The first event line fixes the session id, and every later line is compared with it.
            if (session == null) {
                session = line.getString("sessionId");
            }
            assertEquals(session, line.getString("sessionId"));
            if (line.getString("eventName").equals("ringer_saved")) {
                ringerEvents++;
            }
        }
        assertEquals(2, ringerEvents);
        JSONObject replayed = RuntimeTestSupport.find(lines, "watch_model", "propertyEventId");
        assertNotNull(replayed);
        // The replayed line keeps the earlier id rather than getting a new one.
        assertEquals("earlier-id", replayed.getString("propertyEventId"));
        assertEquals("round", replayed.getJSONArray("params").getJSONObject(0).getJSONObject("value").getString("stringValue"));
    }
}
