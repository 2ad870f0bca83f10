/*
 * Keeps one Runtime in a static field: set replaces it, and get returns null until set is called.
 */
package com.raldavio.api.runtime;

public class RuntimeHolder {
	private static Runtime runtime;

	public static void set(Runtime runtime) {
		RuntimeHolder.runtime = runtime;
	}

	public static Runtime get() {
		return runtime;
	}
}
