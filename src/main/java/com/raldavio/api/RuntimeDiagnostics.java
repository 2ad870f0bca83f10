/*
 * Holds three values about the initial probe load. Package code or subclasses write them through
 * the protected fields, and other code reads them through the getters.
 */
package com.raldavio.api;

import android.support.annotation.Keep;

@Keep
public class RuntimeDiagnostics {
	protected boolean initialProbesLoadAttempted;
	protected boolean initialProbesLoadSuccess;
	protected long initialProbesLoadTime;

	public boolean hasInitialProbesLoadAttempted() {
		return initialProbesLoadAttempted;
	}

	public boolean getInitialProbesLoadSuccess() {
		return initialProbesLoadSuccess;
	}

	public long getInitialProbesLoadTime() {
		return initialProbesLoadTime;
	}
}
