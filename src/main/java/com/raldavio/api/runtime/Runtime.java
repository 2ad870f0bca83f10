/*
 * Declares the queries a runtime answers about the app, its process and thread, install and update
 * times, the device, displays, views and resources, and a diagnostics object. Implementations are
 * published and looked up through RuntimeHolder.
 */
package com.raldavio.api.runtime;

import com.raldavio.api.RuntimeDiagnostics;

public interface Runtime {
	String getAppName();

	int getAppVersionCode();

	String getAppVersionName();

	String getAppId();

	String getProcessName();

	boolean isMainProcess();

	boolean isMainThread();

	boolean hasBeenUpdated();

	long getInstallTime();

	long getLastUpdateTime();

	long getTimeSinceInstall();

	boolean hasChanged(String state);

	String getIdentifier(Object context);

	String getResourceEntryName(int id);

	int getIMEHeight();

	String getDeviceFeatureText();

	String getBuildVariantName();

	boolean isWatchDevice();

	long getDeviceTotalMemory();

	String getDisplayMetricsText();

	String getViewText(Object context);

	String getAnonymizedText(CharSequence text);

	<T> T getThis(Class<T> expectedClass);

	RuntimeDiagnostics getRuntimeDiagnostics();
}
