/*
 * Stores one rectangle of a scene as an origin and size copied from a Rect, together with its
 * label, fill flag and text alignment.
 */
package com.raldavio.runtime.eventdata;

import android.graphics.Rect;

public class UISceneWidget {

	public int x;
	public int y;
	public int width;
	public int height;
	public boolean fill;
	public CharSequence text;
	public boolean textAlignTop;

	public UISceneWidget(Rect r, boolean fill, CharSequence text, boolean textAlignTop) {
		x = r.left;
		y = r.top;
		width = r.width();
		height = r.height();
		this.fill = fill;
		this.text = text;
		this.textAlignTop = textAlignTop;
	}
}
