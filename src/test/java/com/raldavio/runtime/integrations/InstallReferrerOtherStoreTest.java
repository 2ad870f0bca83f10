/*
 * Checks the install referrer path when an installer other than the store handles the install.
 * There is no impression; the click is placed one millisecond before the first install time and
 * summarised by the installer's package name.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.raldavio.runtime.RuntimeTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerOtherStoreTest {

    @Test
    public void anotherInstallerGivesTheClickAloneJustBeforeTheInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Whole seconds, one hour back: for example, now 1700000123456 ms gives 1700000123000 −
        // 3600000 = 1699996523000. The rounding keeps the one-millisecond offset below exact.
        long installed = System.currentTimeMillis() / 1000 * 1000 - 3600_000;
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = installed;
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store");
        String value = "{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"return\"}";
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": ["
                + RuntimeTestSupport.event("impression", "on_market_impression", "", "", value) + ","
                + RuntimeTestSupport.event("click", "on_market_click", "", "", value) + "]}");

        List<JSONObject> lines = RuntimeTestSupport.flushedLines(app);
        assertNull(RuntimeTestSupport.find(lines, "impression", "summary"));
        JSONObject click = RuntimeTestSupport.find(lines, "click", "summary");
        // timestampMicros divided by 1000 gives milliseconds, which must equal the install time
        // minus 1.
        assertEquals(installed - 1, Long.parseLong(click.getString("timestampMicros")) / 1000);
        assertEquals("com.example.store", click.getString("summary"));
    }
}
