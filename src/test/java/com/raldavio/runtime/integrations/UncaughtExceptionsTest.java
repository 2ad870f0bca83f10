/*
 * Checks the runtime's crash handling when a default handler already exists. The runtime records a
 * fatal crash event, flushes it to disk, and passes the same throwable on to the handler it
 * replaced. The earlier handler is a recording lambda set before start. Calling the current
 * default handler directly simulates an uncaught exception without ending the test thread.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raldavio.runtime.RuntimeTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionsTest {

    @Test
    public void crashIsRecordedFlushedAndPassedToThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Throwable> previous = new ArrayList<>();
        // Set before start. Setting it afterwards would replace the runtime's handler instead of
        // sitting behind it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previous.add(throwable));
        // The isException and isFatalException flags in this definition appear as isCrash and
        // isFatalCrash on the flushed line, as checked below.
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": [" + RuntimeTestSupport.event("crash",
                "on_crash", "\"isException\": true, \"isFatalException\": true", "",
                "{\"opCode\": \"load\", \"index\": 1}, {\"opCode\": \"return\"}") + "]}");
        IllegalStateException crash = new IllegalStateException("boom");

        // Invoked on the test thread, so no thread dies and control returns here after the whole
        // handler chain has run.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, previous.size());
        assertEquals(crash, previous.get(0));
        // The flush before the process ends left the event on disk for upload.
        assertTrue(RuntimeTestSupport.outgoingFiles(app) > 0);
        JSONObject event = RuntimeTestSupport.find(RuntimeTestSupport.flushedLines(app), "crash", "exception");
        assertTrue(event.getBoolean("isCrash") && event.getBoolean("isFatalCrash"));
        // The exception field is itself a JSON string, so the message is matched as text inside
        // it.
        assertTrue(event.getString("exception").contains("\"message\":\"boom\""));
    }
}
