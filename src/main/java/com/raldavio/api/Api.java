/*
 * Static entry points that hand each call to the runtime object from RuntimeHolder.get(), either
 * directly or through another method of this class. The hasChanged overloads turn long and boolean
 * states into their string form before passing them on, and isFirstEvent passes a null state. Only
 * hasBeenUpdated computes a result here, by comparing two other results of this class.
 */
package com.raldavio.api;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.raldavio.api.runtime.RuntimeHolder;

@Keep
@SuppressWarnings("unused")
public class Api {

	public static boolean hasChanged(String state) {
		return RuntimeHolder.get().hasChanged(state);
	}

	/**
	 * Uses Long.toString, so 42 reaches the String overload as "42", the same value
	 * hasChanged("42") would pass.
	 */
	public static boolean hasChanged(long state) {
		return hasChanged(Long.toString(state));
	}

	/**
	 * Uses Boolean.toString, so the runtime receives "true" or "false".
	 */
	public static boolean hasChanged(boolean state) {
		return hasChanged(Boolean.toString(state));
	}

	/**
	 * Passes a null state through the String overload; what the runtime returns for null is
	 * decided there.
	 */
	public static boolean isFirstEvent() {
		return hasChanged((String) null);
	}

	/**
	 * The Class argument types the result, so the caller gets the runtime's object already typed
	 * as T.
	 */
	public static <T> T this_(Class<T> expectedClass) {
		return RuntimeHolder.get().getThis(expectedClass);
	}

	public static String getIdentifier(@NonNull Object object) {
		return RuntimeHolder.get().getIdentifier(object);
	}

	public static String getAnonymizedText(CharSequence charSequence) {
		return RuntimeHolder.get().getAnonymizedText(charSequence);
	}

	public static String getResourceEntryName(int resourceId) {
		return RuntimeHolder.get().getResourceEntryName(resourceId);
	}

	public static String getAppId() {
		return RuntimeHolder.get().getAppId();
	}

	public static String getAppVersionName() {
		return RuntimeHolder.get().getAppVersionName();
	}

	public static int getAppVersionCode() {
		return RuntimeHolder.get().getAppVersionCode();
	}

	public static String getAppName() {
		return RuntimeHolder.get().getAppName();
	}

	public static String getBuildVariantName() {
		return RuntimeHolder.get().getBuildVariantName();
	}

	public static boolean isWatchDevice() {
		return RuntimeHolder.get().isWatchDevice();
	}

	public static long getDeviceTotalMemory() {
		return RuntimeHolder.get().getDeviceTotalMemory();
	}

	public static String getDeviceFeaturesText() {
		return RuntimeHolder.get().getDeviceFeatureText();
	}

	public static String getDisplayMetricsText() {
		return RuntimeHolder.get().getDisplayMetricsText();
	}

	public static long getInstallTime() {
		return RuntimeHolder.get().getInstallTime();
	}

	public static long getLastUpdateTime() {
		return RuntimeHolder.get().getLastUpdateTime();
	}

	/**
	 * Compares the two timestamps for exact equality: 1000 and 1000 give false, 1000 and 5000 give
	 * true.
	 */
	public static boolean hasBeenUpdated() {
		return getInstallTime() != getLastUpdateTime();
	}

	public static long getTimeSinceInstall() {
		return RuntimeHolder.get().getTimeSinceInstall();
	}

	public static boolean isMainProcess() {
		return RuntimeHolder.get().isMainProcess();
	}

	public static String getProcessName() {
		return RuntimeHolder.get().getProcessName();
	}

	public static boolean isMainThread() {
		return RuntimeHolder.get().isMainThread();
	}

	public static RuntimeDiagnostics getRuntimeDiagnostics() {
		return RuntimeHolder.get().getRuntimeDiagnostics();
	}
}
