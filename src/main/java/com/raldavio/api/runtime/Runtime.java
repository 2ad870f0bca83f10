package com.raldavio.api.runtime;

import com.raldavio.api.RuntimeDiagnostics;

/**
 * Read-only view of app, process and device facts that callers fetch through RuntimeHolder.
 */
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

	boolean hasChanged(String s);

	String getIdentifier(Object o);

	String getResourceEntryName(int id);

	int getIMEHeight();

	String getDeviceFeatureText();

	String getBuildVariantName();

	boolean isWatchDevice();

	long getDeviceTotalMemory();

	String getDisplayMetricsText();

	String getViewText(Object o);

	/**
	 * Returns the given text with its content anonymized, for reporting.
	 */
	String getAnonymizedText(CharSequence s);

	<T> T getThis(Class<T> c);

	RuntimeDiagnostics getRuntimeDiagnostics();
}
