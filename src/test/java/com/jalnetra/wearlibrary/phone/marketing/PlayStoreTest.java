/*
 * Checks that PlayStore.showApp starts an ACTION_VIEW activity with a market details URI for this
 * app's package, and that the given source is carried as the referrer.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.jalnetra.marketing.JalnetraWearApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreTest {

    @Test
    public void showAppOpensTheStorePageWithTheSource() {
        Application app = RuntimeEnvironment.getApplication();

        PlayStore.showApp(app, JalnetraWearApps.getThisApp(app), "banner");

        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The referrer value utm_source=banner is URL-encoded, so '=' becomes %3D and the whole
        // value stays one query parameter.
        assertEquals("market://details?id=com.jalnetra.wearlauncher&referrer=utm_source%3Dbanner", intent.getData().toString());
    }
}
