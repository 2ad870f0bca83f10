/*
 * Checks that another package's install and its final removal each produce one event whose summary
 * is the package name. The remove-and-add pair of an update, marked as replacing, produces
 * neither. Package changes are simulated by editing the shadow package manager and sending the
 * package broadcasts. The main looper is idled after each batch so the broadcasts are handled
 * before the next step.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.raldavio.runtime.RuntimeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    @Test
    public void installAndRemovalOfAnotherPackageAreEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Packages carry their signing certificates, as on a device.
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        // Set before the runtime starts, so the app's own package info already carries a
        // certificate whenever the runtime reads it.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": ["
                + RuntimeTestSupport.event("app_installed", "on_other_app_install", "", "", "{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"return\"}")
                + "," + RuntimeTestSupport.event("app_removed", "on_other_app_uninstall", "", "", "{\"opCode\": \"load\", \"index\": 0}, {\"opCode\": \"return\"}")
                + "]}");

        // The other package is registered with the package manager before its ADDED broadcast goes
        // out. It therefore already exists, with its own certificate and install time, when the
        // broadcast is handled.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.jalnetra.wearcompass";
        other.signatures = new Signature[]{new Signature("0c0d")};
        other.firstInstallTime = System.currentTimeMillis();
        packages.installPackage(other);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.jalnetra.wearcompass")));
        // Broadcasts are delivered on the main looper. Idling here runs the install broadcast
        // before the update broadcasts are sent.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // An update removes and adds the package again, marked as replacing: no removal event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.jalnetra.wearcompass"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.jalnetra.wearcompass"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The package leaves the package manager before the REMOVED broadcast, as on a device.
        // Without EXTRA_REPLACING, this broadcast counts as a removal.
        packages.removePackage("com.jalnetra.wearcompass");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.jalnetra.wearcompass")));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // One name in each list: the replacing ADDED broadcast did not add a second install, and
        // the replacing REMOVED broadcast did not add a removal.
        assertEquals(Arrays.asList("com.jalnetra.wearcompass"), RuntimeTestSupport.summaries(app, "app_installed"));
        assertEquals(Arrays.asList("com.jalnetra.wearcompass"), RuntimeTestSupport.summaries(app, "app_removed"));
    }
}
