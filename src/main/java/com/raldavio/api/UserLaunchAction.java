/*
 * Holds only the activity of a launch action, with no other state or runtime calls.
 */
package com.raldavio.api;

import android.app.Activity;
import android.support.annotation.Keep;

@Keep
public class UserLaunchAction {
	private final Activity activity;

	public UserLaunchAction(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
