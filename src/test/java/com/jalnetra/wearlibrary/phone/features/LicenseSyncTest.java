/*
 * Checks licence sync in both directions. On connecting, the phone asks the watch with
 * /license_query. A query from the watch is answered on /license_update with two booleans, both
 * false on a fresh phone. A /license_update from the watch is stored in LicenseState and is not
 * sent back.
 */
package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class LicenseSyncTest {

    @Test
    public void licenceIsQueriedAnsweredAndTakenFromTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startPhone(app);
        // On connecting the phone asks the watch for its licence.
        watchReceives("/license_query");

        watchSends("/license_query", null);
        ObjectInputStream answer = watchReceives("/license_update");
        assertFalse(answer.readBoolean());
        assertFalse(answer.readBoolean());

        watchSends("/license_update", out -> { out.writeBoolean(false); out.writeBoolean(false); });
        assertFalse(LicenseState.isFullVersion(app));
        // true then false makes isSingleFullVersion true, after false then false left
        // isFullVersion false.
        watchSends("/license_update", out -> { out.writeBoolean(true); out.writeBoolean(false); });
        assertTrue(LicenseState.isSingleFullVersion(app));
        // Taken from the watch silently: nothing is sent back.
        assertFalse(watchGetsAny("/license_update"));
    }
}
