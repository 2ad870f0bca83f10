/*
 * Checks that method-enter and method-throw probes write events. RINGER_PROBES defines both hooks
 * on the same member and is reused by other tests as ready-made probes.
 */
package com.raldavio.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.jalnetra.wearlauncher.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MethodProbesTest {
    /** ringer_saved on entering Settings.saveNormalRingerMode with its mode; ringer_failed when it throws. */
    public static final String RINGER_PROBES = "{\"buildTime\": 1700000000000, \"events\": ["
            + RuntimeTestSupport.event("ringer_saved", "on_method_enter",
                    "\"member\": {\"containerHash\": \"6053805268693776872\", \"methodHash\": \"1769636738047471360\"}",
                    "{\"name\": \"mode\", \"code\": [{\"opCode\": \"load\", \"index\": 2}, {\"opCode\": \"return\"}]}", "")
            + "," + RuntimeTestSupport.event("ringer_failed", "on_method_throw",
                    "\"isException\": true, \"member\": {\"containerHash\": \"6053805268693776872\", \"methodHash\": \"1769636738047471360\"}", "",
                    "{\"opCode\": \"load\", \"index\": 1}, {\"opCode\": \"return\"}")
            + "]}";

    @Test
    public void methodEnterAndThrowProbesWriteEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.start(app, RINGER_PROBES);

        // Fires the enter hook with mode 2.
        Settings.saveNormalRingerMode(app, 2);
        try {
            // A null context makes the hooked method throw, which fires the throw hook; the
            // exception still reaches the caller, so it is caught here.
            Settings.saveNormalRingerMode(null, 1);
        } catch (NullPointerException expected) {
        }
        List<JSONObject> lines = RuntimeTestSupport.flushedLines(app);
        JSONObject saved = RuntimeTestSupport.find(lines, "ringer_saved", "params");
        assertEquals("mode", saved.getJSONArray("params").getJSONObject(0).getString("key"));
        // The int argument 2 is recorded under longValue.
        assertEquals(2, saved.getJSONArray("params").getJSONObject(0).getJSONObject("value").getLong("longValue"));
        // The throw hook's line is found by its "exception" key rather than by a parameter.
        assertTrue(RuntimeTestSupport.find(lines, "ringer_failed", "exception") != null);
    }
}
