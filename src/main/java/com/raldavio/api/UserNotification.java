/*
 * Holds a notification's id, group, context and string extras. Its typed readers parse the stored
 * string on every call, and the map is returned as held.
 */
package com.raldavio.api;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.raldavio.api.runtime.RuntimeHolder;

import java.util.Map;

@Keep
public class UserNotification {
	private final Map<String, String> extras;
	private final Context context;
	private final int id;
	private final String group;

	public UserNotification(Context context, int id, String group, Map<String, String> extras) {
		this.extras = extras;
		this.context = context;
		this.id = id;
		this.group = group;
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public boolean hasExtra(String name) {
		return extras.containsKey(name);
	}

	public String getStringExtra(String name) {
		return extras.get(name);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for a missing or non-numeric extra: "12" gives
	 * 12, while an absent key fails.
	 */
	public int getIntExtra(String name) {
		return Integer.parseInt(extras.get(name));
	}

	/**
	 * Boolean.parseBoolean never throws; only "true" in any letter case gives true, and missing or
	 * other values give false.
	 */
	public boolean getBooleanExtra(String name) {
		return Boolean.parseBoolean(extras.get(name));
	}

	public int getId() {
		return id;
	}

	public String getGroup() {
		return group;
	}

	@NonNull
	@Override
	public String toString() {
		return RuntimeHolder.get().getIdentifier(this);
	}
}
