/*
 * Checks that the store's referrer service yields an impression and a click at the times it
 * reports. installFromPlayWithReferrerService makes the package manager report the store as
 * installer. It also resolves and binds the referrer service intent to
 * StandInInstallReferrerService, whose answer is set before the runtime starts. The two events
 * then carry the service's times, converted from seconds to milliseconds.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.google.android.finsky.externalreferrer.StandInInstallReferrerService;
import com.raldavio.runtime.RuntimeTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void playReferrerGivesImpressionAndClickAtTheirTimes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Whole seconds, one hour back, so the seconds given to setReferrer convert back to exact
        // milliseconds.
        long installed = System.currentTimeMillis() / 1000 * 1000 - 3600_000;
        installFromPlayWithReferrerService(app, installed);
        // Times are in seconds: 600 and 60 seconds before the install.
        StandInInstallReferrerService.setReferrer("utm_source=banner", installed / 1000 - 600, installed / 1000 - 60);
        String value = "{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"return\"}";
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": ["
                + RuntimeTestSupport.event("impression", "on_market_impression", "", "", value) + ","
                + RuntimeTestSupport.event("click", "on_market_click", "", "", value) + "]}");
        // Lets the referrer connection and its callbacks, queued on the main looper, finish before
        // reading the lines.
        ShadowLooper.idleMainLooper();

        List<JSONObject> lines = RuntimeTestSupport.flushedLines(app);
        // The click on the referrer link, then the install that began after it.
        assertEquals(installed - 600_000, millis(RuntimeTestSupport.find(lines, "impression", "summary")));
        assertEquals(installed - 60_000, millis(RuntimeTestSupport.find(lines, "click", "summary")));
    }

    /**
     * Converts the line's microsecond timestamp to milliseconds, dropping any remainder.
     */
    private static long millis(JSONObject line) throws Exception {
        return Long.parseLong(line.getString("timestampMicros")) / 1000;
    }

    /** The host's part: Play installed this app, and Play's referrer service answers from the stand-in. */
    static void installFromPlayWithReferrerService(Application app, long installed) {
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        // Install and update times are both set to the same moment.
        packages.getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = installed;
        packages.getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = installed;
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.versionCode = 80837300;
        // Registers the store package itself so a lookup of it by the runtime finds it.
        packages.installPackage(play);
        ComponentName component = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = component.getPackageName();
        resolve.serviceInfo.name = component.getClassName();
        // Without this entry the bind intent would resolve to no service.
        packages.addResolveInfoForIntent(bind, resolve);
        StandInInstallReferrerService service = Robolectric.setupService(StandInInstallReferrerService.class);
        // Binding this intent returns the service's binder, so the runtime talks to
        // StandInInstallReferrerService.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
    }
}
