/*
 * Sets up the phone app's process: the constructor and onCreate report entry to RT.onEnter when
 * the static toggle is set, and report any Throwable to RT.onThrow before rethrowing it unchanged.
 * onCreate first gives the runtime this context and its reporting endpoints, then runs the
 * framework's onCreate. In a sub process it stops there; otherwise it initialises notification
 * channels, the user-present receiver, crash reporting, analytics, the in-app shop, the what's-new
 * notification and the Connection features, in that order.
 */
package com.jalnetra.wearlauncher;

import android.app.Application;

import com.jalnetra.util.ApplicationHelper;
import com.jalnetra.util.NotificationChannels;
import com.jalnetra.util.UserPresentBroadcastReceiver;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.InstallStatus;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;
import com.jalnetra.wearlibrary.phone.marketing.PhoneInAppShop;
import com.jalnetra.wearlibrary.phone.marketing.WhatsNewNotification;
import com.jalnetra.wearlibrary.phone.util.WearCrashReportingPhone;

@com.raldavio.runtime.ClassMetadata(clazz = 2738022098991416559L, container = 2738022098991416559L, user = true)
public class PhoneApplication extends Application {

	static {
		com.raldavio.runtime.RT.onClassInit(PhoneApplication.class);
	}

	/**
	 * Static and never assigned here, so it starts false and entry hooks stay off until the
	 * runtime sets it.
	 */
	@com.raldavio.runtime.OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;


	/**
	 * Starts false like the entry toggle; while false, exceptions skip RT.onThrow but are still
	 * rethrown.
	 */
	@com.raldavio.runtime.OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	@com.raldavio.runtime.MethodMetadata(method = 336346110635411064L)
	public PhoneApplication() {
		super();

		try {
			if ($ON_ENTER_TOGGLE) {
				com.raldavio.runtime.RT
						.onEnter(-4882865518410912872L, null);
			}

		} catch (Throwable t) {
			if ($ON_THROW_TOGGLE) {
				com.raldavio.runtime.RT.onThrow(t, -4882865518410912872L,
						null);
			}

			// Rethrows the same Throwable, so the hook only observes a failure and never swallows
			// it.
			throw t;
		}

	}

	@com.raldavio.runtime.MethodMetadata(method = 699885886237979067L)
	@Override
	public void onCreate() {

		try {
			// Runs before the entry hook and before super.onCreate, so the runtime has the
			// application context before any event from this method is reported.
			com.raldavio.runtime.RT
					.onContext(
							this,
							1614865729297L,
							"launcherMobileRelease",
							"45e26aea",
							true,
							false,
							"https://probes.raldavio.com/project/YOUR_PROJECT_ID/audience/dev/current.probes",
							"https://probes.raldavio.com/project/YOUR_PROJECT_ID/audience/public/current.probes",
							"https://ingest.raldavio.com/api/report/v1alpha1/data/project/YOUR_PROJECT_ID");
			if ($ON_ENTER_TOGGLE) {
				com.raldavio.runtime.RT.onEnter(1561900038390360867L, this);
			}

			super.onCreate();

			// exit fast when running on sub process
			if (ApplicationHelper.isRunningOnSubProcess(this))
				return;

			// Only the main process reaches this point, so none of the setup below runs in sub
			// processes.
			NotificationChannels.init(this);
			UserPresentBroadcastReceiver.init(this);

			WearCrashReportingPhone.init(this);
			GoogleAnalyticsService.init(this,
					"YOUR_TRACKING_ID");

			PhoneInAppShop.init(this, R.drawable.ic_launcher_wear,
					R.string.app_name,
					PhoneActivity.getShowShopPendingIntent(this, "notification"));
			// 29453 is the id of the what's-new notification.
			WhatsNewNotification.init(this, 29453,
					R.drawable.ic_launcher_wear, R.string.app_name,
					PhoneActivity
							.getPackageUpgradedNotificationClickedPendingIntent(this));

			// The Connection API is added first; the InstallStatus feature is then fetched and
			// marked Wear-only, and DNDState is added last.
			Connection.addApi(this);
			Connection.get(this, InstallStatus.class).setAndroidWearOnlyApp(
					true);
			Connection.add(this, DNDState.class);
		} catch (Throwable t) {
			if ($ON_THROW_TOGGLE) {
				com.raldavio.runtime.RT.onThrow(t, 1561900038390360867L,
						this);
			}

			throw t;
		}
	}
}
