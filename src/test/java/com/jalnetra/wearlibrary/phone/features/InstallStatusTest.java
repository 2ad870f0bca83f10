/*
 * Follows the install status a watch causes, in order: connecting, not installed once the answer
 * times out, outdated, connected, no connection on disconnect, and connecting again on reconnect.
 * Under StandInPhoneApplication, PhoneApplication's own start sends the first
 * /installstatus_query. The callback appends each status and message to a list, and only the
 * latest entry is checked. PhoneActivity's status card must show the same text, including on a
 * screen opened after the change.
 */
package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetra.wearlauncher.PhoneActivity;
import com.jalnetra.wearlauncher.StandInPhoneApplication;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInPhoneApplication.class)
public class InstallStatusTest {

    @Test
    public void statusFollowsWhatTheWatchTells() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PhoneApplication's start finds the stand-in watch connected and asks it.
        idle();
        watchReceives("/installstatus_query");
        List<String> messages = new ArrayList<>();
        // As the status card asks: the required watch app version and the watch app's name.
        Connection.get(app, InstallStatus.class).checkInstallStatus(120000, R.string.app_name,
                (status, message, manualInstallLabel) -> messages.add(status + " " + message));
        String name = app.getString(R.string.app_name);
        assertEquals(InstallStatus.STATUS_CONNECTING + " " + app.getString(R.string.status_connecting_text), last(messages));
        // With no answer from the watch, moving the main looper ahead by ANSWER_TIMEOUT_MILLIS
        // fires the timeout and turns connecting into not installed.
        ShadowLooper.idleMainLooper(InstallStatus.ANSWER_TIMEOUT_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(InstallStatus.STATUS_NOT_INSTALLED + " " + app.getString(R.string.status_install_aw2, name), last(messages));
        assertEquals(InstallStatus.AndroidWearAppState.NOT_INSTALLED, Connection.get(app, InstallStatus.class).getAndroidWearAppState());

        // 110000 is below the required 120000 and gives outdated; 120000, equal to it, then gives
        // connected, so an equal version counts as current.
        watchSends("/installstatus_version", out -> out.writeInt(110000));
        assertEquals(InstallStatus.STATUS_OUTDATED + " " + app.getString(R.string.status_android_wear_outdated, name), last(messages));
        watchSends("/installstatus_version", out -> out.writeInt(120000));
        assertEquals(InstallStatus.STATUS_CONNECTED + " " + app.getString(R.string.status_connected_text, name), last(messages));

        // The watch goes: the status is the one from before any watch connected, on a screen opened now too.
        WATCH.disconnect();
        idle();
        String noConnection = app.getString(R.string.status_no_android_wear);
        assertEquals(InstallStatus.STATUS_NO_CONNECTION + " " + noConnection, last(messages));
        // This activity is created after the disconnect, so its card can only show the
        // no-connection text if it reads the current status when it starts.
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        assertEquals(noConnection, statusCardText(activity));

        // It comes back: the phone asks again and the card follows as on the first connect.
        WATCH.connect();
        idle();
        // On reconnect the phone sends a new query, and the already open card goes back to the
        // connecting text.
        watchReceives("/installstatus_query");
        assertEquals(app.getString(R.string.status_connecting_text), statusCardText(activity));
    }

    /**
     * Throws IndexOutOfBoundsException if the callback has not been called yet.
     */
    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    /**
     * Walks the layout to the text: the first card, its appCardContent, that container's first
     * child, then that child's first view as a TextView; any change to this nesting breaks the
     * helper.
     */
    private static String statusCardText(PhoneActivity activity) {
        ViewGroup cards = activity.findViewById(R.id.appCardContainer);
        ViewGroup card = (ViewGroup) ((ViewGroup) cards.getChildAt(0).findViewById(R.id.appCardContent)).getChildAt(0);
        return ((TextView) card.getChildAt(0)).getText().toString();
    }
}
