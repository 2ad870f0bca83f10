/*
 * Records one touch gesture: its kind code, the window and widget involved, and two points, x1,y1
 * and x2,y2. The activity and its class are read through the window.
 */
package com.raldavio.api;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.raldavio.api.runtime.RuntimeHolder;

@Keep
public class UserTouchAction {
	/**
	 * Kind codes stored in kind; the constructor accepts any int without checking it.
	 */
	public static final int TAP_KIND = 0;
	public static final int SWIPE_KIND = 1;
	public static final int LONG_TAP_KIND = 2;
	public static final int ITEM_LONG_PRESS_KIND = 3;
	public static final int LONG_PRESS_KIND = 4;
	public static final int MENU_ITEM_SELECT_KIND = 5;
	public static final int ITEM_CLICK_KIND = 6;
	public static final int CLICK_KIND = 7;

	private final int kind;
	private final UserActionWindow window;
	/**
	 * The two coordinate pairs are stored as given; nothing here relates them to each other or
	 * checks their range.
	 */
	private final int x1;
	private final int y1;
	private final int x2;
	private final int y2;
	private final UserActionWidget widget;

	/**
	 * The parameter order is window, widget, kind, then the coordinates, which differs from the
	 * field order.
	 */
	public UserTouchAction(UserActionWindow window, UserActionWidget widget, int kind, int x1, int y1, int x2, int y2) {
		this.window = window;
		this.kind = kind;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.widget = widget;
	}

	public Activity getActivity() {
		return window.getActivity();
	}

	/**
	 * Goes through window twice, so window must be non-null; a null activity gives a null class.
	 */
	public Class<?> getActivityClass() {
		return getActivity() != null ? getActivity().getClass() : null;
	}
	
	public UserActionWindow getWindow() {
		return window;
	}
	
	public UserActionWidget getWidget() {
		return widget;
	}
	
	public int getX1() {
		return x1;
	}
	
	public int getY1() {
		return y1;
	}
	
	public int getX2() {
		return x2;
	}
	
	public int getY2() {
		return y2;
	}
	
	public int getKind() {
		return kind;
	}

	@NonNull
	@Override
	public String toString() {
		return RuntimeHolder.get().getIdentifier(this);
	}
}
