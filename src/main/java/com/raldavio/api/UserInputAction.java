/*
 * Pairs a window with a flag telling whether the input was the back key; the activity is read
 * through the window.
 */
package com.raldavio.api;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.raldavio.api.runtime.RuntimeHolder;

@Keep
public class UserInputAction {
	private final UserActionWindow window;
	private final boolean isBackKey;

	public UserInputAction(UserActionWindow window, boolean isBackKey) {
		this.window = window;
		this.isBackKey = isBackKey;
	}

	public UserActionWindow getWindow() {
		return window;
	}

	/**
	 * Throws NullPointerException when the object was constructed with a null window.
	 */
	public Activity getActivity() {
		return window.getActivity();
	}
	
	public boolean isBackKey() {
		return isBackKey;
	}

	@NonNull
	@Override
	public String toString() {
		return RuntimeHolder.get().getIdentifier(this);
	}
}
