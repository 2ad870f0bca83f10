/*
 * Describes a view involved in a user action, along with an item view and an item position, and
 * exposes the context of the main view.
 */
package com.raldavio.api;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.View;

import com.raldavio.api.runtime.RuntimeHolder;

@Keep
public class UserActionWidget {
	private final View view;
	private final View itemView;
	private final int itemPosition;

	public UserActionWidget(View view, int itemPosition, View itemView) {
		this.view = view;
		this.itemView = itemView;
		this.itemPosition = itemPosition;
	}

	/**
	 * Requires a non-null view; the context comes from view, not from itemView.
	 */
	public Context getContext() {
		return view.getContext();
	}
	public View getView() {
		return view;
	}

	public View getItemView() {
		return itemView;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	@NonNull
	@Override
	public String toString() {
		return RuntimeHolder.get().getIdentifier(this);
	}
}
