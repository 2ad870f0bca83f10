/*
 * Checks that a store details link passed to startActivity yields an other-app impression event
 * whose summary is the linked package. An https link carrying a similar id parameter yields
 * nothing. RT.on_startActivity is called directly, as instrumented code would call it, after
 * startWithEvent has defined the single event.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.raldavio.runtime.RT;
import com.raldavio.runtime.RuntimeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkImpressionTest {

    @Test
    public void playStoreDetailsLinkGivesAnOtherAppImpression() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.startWithEvent(app, "store_link", "on_other_app_impression", "", 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // As instrumented code reports its startActivity calls.
        RT.on_startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalnetra.wearcompass")));
        // This link carries the same kind of id query parameter on a different scheme and host.
        // Because the list below holds a single entry, only the market details link produced an
        // event.
        RT.on_startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?id=com.other")));

        assertEquals(Arrays.asList("com.jalnetra.wearcompass"), RuntimeTestSupport.summaries(app, "store_link"));
    }
}
