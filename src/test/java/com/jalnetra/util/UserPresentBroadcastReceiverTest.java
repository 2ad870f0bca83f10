/*
 * Checks UserPresentBroadcastReceiver's two cases. A task runs at once while the device is
 * interactive. Otherwise it is held until the first USER_PRESENT broadcast and runs only once.
 */
package com.jalnetra.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserPresentBroadcastReceiverTest {

    @Test
    public void runsAtOnceWhenInteractiveElseOnceTheUserIsPresent() {
        Application app = RuntimeEnvironment.getApplication();
        UserPresentBroadcastReceiver.init(app);
        List<String> ran = new ArrayList<>();

        // Robolectric's PowerManager reports interactive by default, so this task runs
        // synchronously, before any looper idle.
        UserPresentBroadcastReceiver.runWhenUserIsPresent(app, context -> ran.add("now"));
        Shadows.shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        UserPresentBroadcastReceiver.runWhenUserIsPresent(app, context -> ran.add("later"));
        assertEquals("[now]", ran.toString());

        app.sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A second USER_PRESENT must not run the held task again; if it did, the list would read
        // [now, later, later].
        app.sendBroadcast(new Intent("android.intent.action.USER_PRESENT"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[now, later]", ran.toString());
    }
}
