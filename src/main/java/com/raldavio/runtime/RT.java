/*
 * Static entry points that instrumented app code calls: onContext starts the runtime, and the
 * other methods forward platform calls and method enter/throw events to the integration classes.
 * onContext starts only while application is null. Two static fields control behaviour.
 * application is set as soon as a usable Application is found. enabledApplication is set only
 * after the INTERNET-permission and gone-file checks pass, and the platform forwarding methods
 * read it first. Most hooks catch every Throwable and log it. do_addView, do_removeView and
 * do_getActivity instead fall back to the plain platform call when the runtime is disabled.
 */
package com.raldavio.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.integrations.CodeController;
import com.raldavio.runtime.integrations.GlobalWindowManager;
import com.raldavio.runtime.integrations.InAppBilling;
import com.raldavio.runtime.integrations.InstallReferrer;
import com.raldavio.runtime.integrations.IntentActions;
import com.raldavio.runtime.integrations.NotificationActions;
import com.raldavio.runtime.integrations.PackageManagerIntegration;
import com.raldavio.runtime.integrations.RuntimeImpl;
import com.raldavio.runtime.integrations.UncaughtExceptions;
import com.raldavio.runtime.integrations.WindowUserInteractionIntercept;
import com.raldavio.runtime.network.EventTransmission;
import com.raldavio.runtime.probes.ProbesController;
import com.raldavio.runtime.state.AppState;
import com.raldavio.runtime.state.AtomicIdentifiers;
import com.raldavio.runtime.state.ProcessState;
import com.raldavio.runtime.util.AudienceUtil;
import com.raldavio.runtime.util.NetworkUtil;
import com.raldavio.runtime.util.NotificationUtil;
import com.raldavio.runtime.util.RuntimeLog;
import com.raldavio.runtime.util.Storage;

import java.io.File;

public class RT {
	/**
	 * Set by onContext to the first Application it resolves. Once it is non-null, later onContext
	 * calls return at once, even if setup stopped before enabling.
	 */
	private static Application application;
	/**
	 * Stays null until onContext passes the permission and gone-file checks. The forwarding hooks
	 * read null as disabled and either do nothing or call the platform directly.
	 */
	private static Application enabledApplication;
	/**
	 * Set from the first onContext call that resolves an Application, before the permission check;
	 * null before that.
	 */
	private static String variantName;
	/**
	 * Serialises onContext so that concurrent callers run setup at most once.
	 */
	private static Object lock = new Object();

	public static Application getApplication() {
		return application;
	}

	public static String getBuildVariantName() {
		return variantName;
	}

	/**
	 * Starts the runtime from any context-like object; nothing happens below API 14 or after an
	 * earlier call has resolved an Application. Setup runs in a fixed order: logging, storage,
	 * notifications and the runtime object first, then the permission and gone-file checks, then
	 * the integrations.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void onContext(
			Object contextObj,
			long buildTime,
			String variantName,
			String projectHash,
			boolean isOptedIn,
			boolean isProduction,
			String probesUrlDev,
			String probesUrlPublic,
			String url) {
		// Any Throwable from setup is logged rather than rethrown, so the host app's startup
		// carries on.
		try {
			synchronized (lock) {
				if (application != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					return;
				// This local shadows the static field until the assignment just below.
				Application application = getApplication(contextObj);
				if (application == null)
					return;
				// Stored before the checks below, so an early return still marks setup as done and
				// blocks later attempts.
				RT.application = application;
				RT.variantName = variantName;
				// These four inits run even when the runtime then stays disabled, because the
				// checks that can return come after them.
				RuntimeLog.init(isProduction);

				Storage.init(projectHash);

				NotificationUtil.init();

				RuntimeImpl.init();

				if (!NetworkUtil.hasInternetPermission()) {
					// Only developer audiences see the warning; in every case the runtime stays
					// disabled, because enabledApplication is never set.
					if (AudienceUtil.isDeveloper()) {
						NotificationUtil.showNotification(
								1278935723,
								android.R.drawable.stat_sys_warning,
								"raldavio requires INTERNET permission");
					}
					return;
				}

				// If a gone file exists for this url, setup stops here and every hook stays inert
				// for this process.
				File gonePath = Storage.getGoneFilePath(application, url);
				if (gonePath != null && gonePath.exists()) {
					return;
				}

				// Set before the init calls below, so any hook that fires while they run is
				// already forwarded.
				enabledApplication = application;
				// Computed once and passed to both HookController and ProbesController, so they
				// agree on first-run status.
				boolean isFirstRun = ProcessState.checkIsFirstRun();
				AppState.init(isOptedIn);
				AtomicIdentifiers.init();
				HookController.init(isFirstRun);
				ProbesController.init(isFirstRun, buildTime, probesUrlDev, probesUrlPublic);
				GlobalWindowManager.init();
				UncaughtExceptions.init();
				EventTransmission.init(url);
				// The onApplicationCreate calls come after every init, so each integration starts
				// with the others already initialised.
				PackageManagerIntegration.onApplicationCreate();
				HookController.onApplicationCreate();
				InstallReferrer.onApplicationCreate();
				InAppBilling.onApplicationCreate();
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * Returns the argument itself if it is an Application, or else a Context's application context
	 * if that is an Application. For example, an Activity yields its Application. It returns null
	 * for null, for non-Context objects, or for an application context of another type.
	 */
	private static Application getApplication(Object contextObj) {
		if (contextObj instanceof Application)
			return (Application) contextObj;
		else if ((contextObj instanceof Context) && (((Context) contextObj).getApplicationContext() instanceof Application))
			return (Application) ((Context) contextObj).getApplicationContext();
		return null;
	}

	/**
	 * Runs whether or not the runtime is enabled; errors from CodeController are logged.
	 */
	public static void onClassInit(Class<?> clazz) {
		try {
			CodeController.onClassInit(clazz);
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * Stands in for a direct addView. WindowManager is tested first because it is itself a
	 * ViewManager. When enabled, window views go through WindowUserInteractionIntercept; otherwise
	 * the view is added directly. A container that is neither type is ignored, and exceptions are
	 * not caught here.
	 */
	public static void do_addView(Object containerObj, View view, ViewGroup.LayoutParams params) {
		if ((containerObj instanceof WindowManager) && (enabledApplication != null)) {
			WindowUserInteractionIntercept.addWindowManagerView((WindowManager) containerObj, view, params);
		} else if (containerObj instanceof ViewManager) {
			((ViewManager) containerObj).addView(view, params);
		}
	}

	/**
	 * Mirrors do_addView for removal, with the same type order and fallback.
	 */
	public static void do_removeView(Object containerObj, View view) {
		if ((containerObj instanceof WindowManager) && (enabledApplication != null)) {
			WindowUserInteractionIntercept.removeWindowManagerView((WindowManager) containerObj, view);
		} else if (containerObj instanceof ViewManager) {
			((ViewManager) containerObj).removeView(view);
		}
	}

	/**
	 * Passes the intent-sender request to InAppBilling only when the runtime is enabled; the
	 * launch itself is not made here.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void on_startIntentSenderForResult(
			Object activityObj,
			IntentSender intent,
			int requestCode,
			Intent fillInIntent,
			int flagsMask,
			int flagsValues,
			int extraFlags) {
		try {
			if (enabledApplication != null)
				InAppBilling.on_startIntentSenderForResult(
						activityObj, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * Reports only calls on a NotificationManager, and passes null instead of the receiver itself.
	 */
	public static void on_notify(Object notificationManager, int id, Notification notification) {
		try {
			if (enabledApplication != null) {
				if (notificationManager instanceof NotificationManager) {
					NotificationActions.onNotification(null, id, notification);
				}
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * When enabled, builds the PendingIntent through NotificationActions with a null last
	 * argument; otherwise it calls PendingIntent.getActivity with the same arguments. Failures
	 * reach the caller.
	 */
	public static PendingIntent do_getActivity(
			Context context, int requestCode, Intent intent, int flags) {
		if (enabledApplication != null)
			return NotificationActions.getActivity(context, requestCode, intent, flags, null);
		else
			return PendingIntent.getActivity(context, requestCode, intent, flags);
	}

	/**
	 * Only Activity receivers are forwarded; other objects are ignored.
	 */
	public static void onNewIntent(Object activity, Intent intent) {
		try {
			if (enabledApplication != null) {
				if (activity instanceof Activity) {
					NotificationActions.onIntent((Activity) activity, intent);
				}
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * The public form passes null as the saved state.
	 */
	public static void on_startActivity(Object activity, Intent intent) {
		on_startActivity(activity, intent, null);
	}

	/**
	 * Forwards only when the runtime is enabled and the receiver is a Context.
	 */
	private static void on_startActivity(Object activity, Intent intent, Bundle savedInstanceState) {
		try {
			if (enabledApplication != null) {
				if (activity instanceof Context) {
					IntentActions.on_startActivity((Context) activity, intent, savedInstanceState);
				}
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * Hands the result Bundle, together with the request arguments, to InAppBilling when the
	 * runtime is enabled.
	 */
	public static void on_getSkuDetails(Bundle result, Object service, int apiVersion, String packageName, String type, Bundle skusBundle) {
		try {
			if (enabledApplication != null) {
				InAppBilling.on_getSkuDetails(result, service, apiVersion, packageName, type, skusBundle);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * Same pattern as on_getSkuDetails, for buy-intent results.
	 */
	public static void on_getBuyIntent(Bundle result, Object service, int apiVersion, String packageName, String sku, String type, String developerPayload) {
		try {
			if (enabledApplication != null) {
				InAppBilling.on_getBuyIntent(result, service, apiVersion, packageName, sku, type, developerPayload);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * Casts to PopupWindow with no type check, so another type raises ClassCastException, which
	 * the catch logs. Only the window object is passed on.
	 */
	public static void onInitPopupWindow(Object popupWindowObj, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		try {
			if (enabledApplication != null) {
				GlobalWindowManager.onInitPopupWindow(
						(PopupWindow) popupWindowObj);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * Forwards activity results to InAppBilling when the runtime is enabled.
	 */
	public static void onActivityResult(Object activityObj, int requestCode, int resultCode, Intent data) {
		try {
			if (enabledApplication != null) {
				InAppBilling.onActivityResult(activityObj, requestCode, resultCode, data);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/*
	 * onThrow
	 */

	public static void onThrow(Throwable argThrow, long methodIdentifier, Object self, Object[] argv) {
		// The onThrow overloads are not gated by enabledApplication; CodeController's active
		// onThrow set alone decides whether HookController is called.
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodIdentifier)) {
				// HookController takes the method id before the throwable, the reverse of this
				// signature's order.
				HookController.onThrow(methodIdentifier, argThrow, self, argv);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * The overloads with one to five separate arguments, or none, apply the same filter as the
	 * Object[] form and pass the values on unchanged.
	 */
	public static void onThrow(Throwable argThrow, long methodIdentifier, Object self, Object argv0, Object argv1, Object argv2, Object argv3, Object argv4) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodIdentifier)) {
				HookController.onThrow(methodIdentifier, argThrow, self, argv0, argv1, argv2, argv3, argv4);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	public static void onThrow(Throwable argThrow, long methodIdentifier, Object self, Object argv0, Object argv1, Object argv2, Object argv3) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodIdentifier)) {
				HookController.onThrow(methodIdentifier, argThrow, self, argv0, argv1, argv2, argv3);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	public static void onThrow(Throwable argThrow, long methodIdentifier, Object self, Object argv0, Object argv1, Object argv2) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodIdentifier)) {
				HookController.onThrow(methodIdentifier, argThrow, self, argv0, argv1, argv2);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	public static void onThrow(Throwable argThrow, long methodIdentifier, Object self, Object argv0, Object argv1) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodIdentifier)) {
				HookController.onThrow(methodIdentifier, argThrow, self, argv0, argv1);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	public static void onThrow(Throwable argThrow, long methodIdentifier, Object self, Object argv0) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodIdentifier)) {
				HookController.onThrow(methodIdentifier, argThrow, self, argv0);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	public static void onThrow(Throwable argThrow, long methodIdentifier, Object self) {
		try {
			if (CodeController.activeOnThrowMethodHashes.contains(methodIdentifier)) {
				HookController.onThrow(methodIdentifier, argThrow, self);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/*
	 * onEnter
	 */

	public static void onEnter(long methodIdentifier, Object self, Object[] argv) {
		// Like onThrow, onEnter checks only CodeController's active onEnter set, so a method id
		// not in that set costs just one lookup.
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodIdentifier)) {
				HookController.onEnter(methodIdentifier, self, argv);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * The fixed-arity overloads keep the same filter and pass their separate arguments to the
	 * matching HookController overload.
	 */
	public static void onEnter(long methodIdentifier, Object self, Object argv0, Object argv1, Object argv2, Object argv3, Object argv4) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodIdentifier)) {
				HookController.onEnter(methodIdentifier, self, argv0, argv1, argv2, argv3, argv4);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	public static void onEnter(long methodIdentifier, Object self, Object argv0, Object argv1, Object argv2, Object argv3) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodIdentifier)) {
				HookController.onEnter(methodIdentifier, self, argv0, argv1, argv2, argv3);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	public static void onEnter(long methodIdentifier, Object self, Object argv0, Object argv1, Object argv2) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodIdentifier)) {
				HookController.onEnter(methodIdentifier, self, argv0, argv1, argv2);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	public static void onEnter(long methodIdentifier, Object self, Object argv0, Object argv1) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodIdentifier)) {
				HookController.onEnter(methodIdentifier, self, argv0, argv1);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	public static void onEnter(long methodIdentifier, Object self, Object argv0) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodIdentifier)) {
				HookController.onEnter(methodIdentifier, self, argv0);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * Takes an int primitive, so HookController is called with the int as passed.
	 */
	public static void onEnter(long methodIdentifier, Object self, int argv0) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodIdentifier)) {
				HookController.onEnter(methodIdentifier, self, argv0);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * The boolean variant of the primitive overload, with the same filter.
	 */
	public static void onEnter(long methodIdentifier, Object self, boolean argv0) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodIdentifier)) {
				HookController.onEnter(methodIdentifier, self, argv0);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}

	/**
	 * The no-argument form, for methods called with only the receiver.
	 */
	public static void onEnter(long methodIdentifier, Object self) {
		try {
			if (CodeController.activeOnEnterMethodHashes.contains(methodIdentifier)) {
				HookController.onEnter(methodIdentifier, self);
			}
		} catch (Throwable t) {
			RuntimeLog.wtf("Runtime Error", t);
		}
	}
}
