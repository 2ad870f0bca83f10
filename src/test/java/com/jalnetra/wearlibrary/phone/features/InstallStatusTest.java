package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.connection.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallStatusTest {

    @Test
    public void statusFollowsWhatTheWatchTells() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WATCH.disconnect();
        startPhone(app);
        List<String> messages = new ArrayList<>();
        // As the status card asks: the required watch app version and the watch app's name.
        Connection.get(app, InstallStatus.class).checkInstallStatus(120000, R.string.app_name,
                (status, message, manualInstallLabel) -> messages.add(status + " " + message));
        String name = app.getString(R.string.app_name);
        assertEquals(InstallStatus.STATUS_NO_CONNECTION + " " + app.getString(R.string.status_no_android_wear), last(messages));

        WATCH.connect();
        idle();
        watchReceives("/installstatus_query");
        assertEquals(InstallStatus.STATUS_CONNECTING + " " + app.getString(R.string.status_connecting_text), last(messages));
        ShadowLooper.idleMainLooper(InstallStatus.ANSWER_TIMEOUT_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(InstallStatus.STATUS_NOT_INSTALLED + " " + app.getString(R.string.status_install_aw2, name), last(messages));
        assertEquals(InstallStatus.AndroidWearAppState.NOT_INSTALLED, Connection.get(app, InstallStatus.class).getAndroidWearAppState());

        watchSends("/installstatus_version", out -> out.writeInt(110000));
        assertEquals(InstallStatus.STATUS_OUTDATED + " " + app.getString(R.string.status_android_wear_outdated, name), last(messages));
        watchSends("/installstatus_version", out -> out.writeInt(120000));
        assertEquals(InstallStatus.STATUS_CONNECTED + " " + app.getString(R.string.status_connected_text, name), last(messages));
    }

    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }
}
