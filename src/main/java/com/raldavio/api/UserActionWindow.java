/*
 * Describes a window the user acts in: its activity, a type code from the constants below, and its
 * root view. Size and context are read from that root view. The keyboard height is not stored; it
 * is fetched from the runtime on each call.
 */
package com.raldavio.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.View;

import com.raldavio.api.runtime.RuntimeHolder;

@Keep
public class UserActionWindow {
	/**
	 * Type codes stored in type; the constructor does not check that a value is one of them.
	 */
	public static final int ACTIVITY_TYPE = 0;
	public static final int DIALOG_TYPE = 1;
	public static final int POPUP_TYPE = 2;
	public static final int OVERLAY_TYPE = 3;
	public static final int TOAST_TYPE = 4;

	private final Activity activity;
	private final int type;
	private final View windowView;

	public UserActionWindow(Activity activity, int type, View windowView) {
		this.activity = activity;
		this.type = type;
		this.windowView = windowView;
		RuntimeHolder.get().getIdentifier(this);
	}

	public Context getContext() {
		return windowView.getContext();
	}

	public Activity getActivity() {
		return activity;
	}

	public int getType() {
		return type;
	}

	public View getWindowView() {
		return windowView;
	}

	/**
	 * Returns the view's current laid-out height, which is 0 before layout.
	 */
	public int getHeight(){
		return windowView.getHeight();
	}

	public int getWidth(){
		return windowView.getWidth();
	}

	/**
	 * Not tied to this window's fields; it returns whatever the runtime reports at call time.
	 */
	public int getIMEHeight(){
		return RuntimeHolder.get().getIMEHeight();
	}

	@NonNull
	@Override
	public String toString() {
		return RuntimeHolder.get().getIdentifier(this);
	}
}
