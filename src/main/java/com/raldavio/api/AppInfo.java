/*
 * Immutable record of an application id, its market and a signature flag; the flag is reported as
 * false for ids under the system prefixes.
 */
package com.raldavio.api;

import android.support.annotation.Keep;

@Keep
public class AppInfo {
	private final Market market;
	private final String applicationId;
	private final boolean hasMySignature;

	public AppInfo(Market market, String applicationId, boolean hasMySignature) {
		this.market = market;
		this.applicationId = applicationId;
		this.hasMySignature = hasMySignature;
	}
	
	public Market getMarket() {
		return market;
	}
	
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * Masks the stored flag, so "com.google.maps" yields false even when constructed with true.
	 */
	public boolean hasMySignature() {
		return hasMySignature && !isSystemApp();
	}

	/**
	 * A plain prefix test that throws NullPointerException when applicationId is null.
	 */
	private boolean isSystemApp(){
		return applicationId.startsWith("com.google.")||
			   applicationId.startsWith("android.")||
			   applicationId.startsWith("androidx.");
	}
}
