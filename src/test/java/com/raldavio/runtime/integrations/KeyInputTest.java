/*
 * Checks how key presses are grouped into input actions, as seen through a window's decor view.
 * Each input event records whether its action is the back key. Typed keys run together as one
 * input until back, which counts as an input alone.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;

import com.raldavio.runtime.RuntimeTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KeyInputTest {

    @Test
    public void typingIsOneInputUntilBackWhichIsAlwaysOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The single parameter "back" calls isBackKey on argument 0, the UserInputAction.
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": [" + RuntimeTestSupport.event("input",
                "on_input_action", "", "{\"name\": \"back\", \"code\": [{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"invoke\", "
                        + "\"memberSpec\": \"com/raldavio/api/UserInputAction isBackKey ()Z\", \"classHash\": \"0\", \"memberHash\": \"0\"}, "
                        + "{\"opCode\": \"return\"}]}", "") + "]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the window is found and its input watched
        View decor = activity.getWindow().getDecorView();

        // Each key is pressed and released: A and B should merge into one input, BACK stands
        // alone, and C begins a new one.
        for (int key : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_C}) {
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }

        List<Boolean> back = new ArrayList<>();
        for (JSONObject line : RuntimeTestSupport.flushedLines(app)) {
            if (line.getString("eventName").equals("input") && line.has("params")) {
                back.add(line.getJSONArray("params").getJSONObject(0).getJSONObject("value").getBoolean("booleanValue"));
            }
        }
        // One value per input line: A and B together, then BACK, then C.
        assertEquals("[false, true, false]", back.toString());
    }
}
