/*
 * Ties a named action to the notification it came from and to the activity involved.
 */
package com.raldavio.api;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.raldavio.api.runtime.RuntimeHolder;

@Keep
public class UserNotificationAction {
	/**
	 * Predefined values that name may hold; the constructor accepts other names too, since it
	 * checks nothing.
	 */
	public static final String CONTENT_ACTION_NAME = "__CONTENT";
	public static final String DELETE_ACTION_NAME = "__DELETE";

	private final UserNotification notification;
	private final String name;
	private final Activity activity;

	/**
	 * The parameter order is notification, activity, name, which differs from the field order.
	 */
	public UserNotificationAction(UserNotification notification, Activity activity, String name) {
		this.notification = notification;
		this.name = name;
		this.activity = activity;
	}

	public UserNotification getNotification() {
		return notification;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getName() {
		return name;
	}

	@NonNull
	@Override
	public String toString() {
		return RuntimeHolder.get().getIdentifier(this);
	}
}
