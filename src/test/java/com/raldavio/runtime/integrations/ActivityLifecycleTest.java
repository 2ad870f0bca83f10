/*
 * Checks that activity start and stop, window shown and hidden, and app launch become events. Each
 * event records argument 0 of its hook as its value. One activity is built from a launcher intent
 * and taken through its full life; a second plain activity follows. The test then counts the
 * summaries each event wrote.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.raldavio.runtime.RuntimeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {

    @Test
    public void launchStartStopAndWindowShownHiddenAreEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Value code shared by all five events: return hook argument 0.
        String value = "{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"return\"}";
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": ["
                + RuntimeTestSupport.event("launched", "on_launch", "", "", value) + ","
                + RuntimeTestSupport.event("started", "on_activity_start", "", "", value) + ","
                + RuntimeTestSupport.event("stopped", "on_activity_stop", "", "", value) + ","
                + RuntimeTestSupport.event("shown", "on_window_shown", "", "", value) + ","
                + RuntimeTestSupport.event("hidden", "on_window_hidden", "", "", value) + "]}");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER intent is what makes this start count as a launch.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class, launcher).setup();
        // Runs posted work for a second so the activity's window can be noticed as shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Destroying the first activity is what should produce its stop and its window-hidden
        // event.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A plain start is no launch.
        Robolectric.buildActivity(Activity.class).setup();

        assertEquals(1, RuntimeTestSupport.summaries(app, "launched").size());
        // One start for each of the two activities, but only the first was stopped.
        assertEquals(2, RuntimeTestSupport.summaries(app, "started").size());
        assertEquals(1, RuntimeTestSupport.summaries(app, "stopped").size());
        // Both activities' windows showed; the first one's went away with its activity.
        assertEquals(2, RuntimeTestSupport.summaries(app, "shown").size());
        assertEquals(RuntimeTestSupport.summaries(app, "shown").subList(0, 1), RuntimeTestSupport.summaries(app, "hidden"));
    }
}
