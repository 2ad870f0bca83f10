/*
 * Wraps the package name that identifies a market; it is shared by the app, product and referrer
 * records.
 */
package com.raldavio.api;

import android.support.annotation.Keep;

@Keep
public class Market {
	private final String packageName;

	public Market(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
