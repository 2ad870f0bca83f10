/*
 * Checks what starting the app sets up under StandInPhoneApplication. PhoneActivity reaches
 * RESUMED, RT holds the application, and an uncaught-exception handler from the runtime
 * integrations is the default. The shop instance must exist, two analytics trackers must be
 * created, and each listed feature must be registered with Connection.
 */
package com.jalnetra.wearlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnetra.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.ApplicationSettings;
import com.jalnetra.wearlibrary.phone.features.InstallStatus;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.phone.features.PhoneData;
import com.jalnetra.wearlibrary.phone.util.WearCrashReportingPhone;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;
import com.raldavio.runtime.RT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInPhoneApplication.class)
public class AppStartTest {

    @Test
    public void applicationSetsUpAndPhoneActivityResumes() {
        Application app = RuntimeEnvironment.getApplication();

        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class).setup();

        assertTrue(controller.get().getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.RESUMED));
        assertEquals(app, RT.getApplication());
        // Only the class-name prefix is compared, so a nested or anonymous class of
        // UncaughtExceptions also passes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith("com.raldavio.runtime.integrations.UncaughtExceptions"));
        assertNotNull(InAppShop.getInstance());
        assertEquals(2, GoogleAnalyticsService.getTracker().size());
        for (Class<?> feature : new Class<?>[]{DNDState.class, InstallStatus.class, LicenseState.class, ApplicationSettings.class,
                PhoneData.class, WearCrashReportingPhone.class}) {
            // The simple class name is used as the failure message, so a failure names the feature
            // that Connection lacks.
            assertNotNull(feature.getSimpleName(), Connection.get(app, feature));
        }
    }
}
