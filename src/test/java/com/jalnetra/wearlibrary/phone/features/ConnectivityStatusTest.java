/*
 * Checks that the phone pushes a connectivity update to the watch both when the watch asks on
 * /connectivity_query and when Android broadcasts CONNECTIVITY_ACTION. The update is four ints and
 * a boolean. The test checks the network type against ConnectivityManager, the Wi-Fi flag against
 * that type, and both signal strengths against the range 0 to 4.
 */
package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityStatusTest {

    @Test
    public void connectivityIsPushedOnQueryAndOnChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startPhone(app);

        watchSends("/connectivity_query", null);
        ObjectInputStream status = watchReceives("/connectivity_update");
        int networkType = status.readInt();
        // The second int is read only to move past it to the strengths; its value is not checked.
        status.readInt();
        int wifiStrength = status.readInt();
        int mobileStrength = status.readInt();
        boolean wifi = status.readBoolean();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        assertEquals(manager.getActiveNetworkInfo().getType(), networkType);
        // The boolean must be true exactly when the active network type is TYPE_WIFI.
        assertEquals(networkType == ConnectivityManager.TYPE_WIFI, wifi);
        assertTrue(wifiStrength >= 0 && wifiStrength <= 4 && mobileStrength >= 0 && mobileStrength <= 4);

        // The receiver runs on the main looper, so idle runs it before the test waits for the
        // second update.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        watchReceives("/connectivity_update");
    }
}
