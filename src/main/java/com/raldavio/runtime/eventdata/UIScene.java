/*
 * Holds a snapshot of a device screen for one event: its size, keyboard height, key presses, a
 * start and end touch point, and the widgets to draw.
 */
package com.raldavio.runtime.eventdata;

import java.util.ArrayList;
import java.util.List;

public class UIScene {

	public int deviceWidth;
	public int deviceHeight;
	public int imeHeight;

	public boolean isWatch;
	public boolean pressedBackKey;
	public boolean pressedKey;

	public int touchX;
	public int touchY;
	public int touchX2;
	public int touchY2;
	public UISceneWidget[] widgets;

	public UIScene(int deviceWidth, int deviceHeight, int imeHeight, boolean isWatch, boolean pressedBackKey, boolean pressedKey, int touchX, int touchY, int touchX2, int touchY2, UISceneWidget... widgets) {
		this.deviceWidth = deviceWidth;
		this.deviceHeight = deviceHeight;
		this.imeHeight = imeHeight;

		this.isWatch = isWatch;
		this.pressedBackKey = pressedBackKey;
		this.pressedKey = pressedKey;

		this.touchX = touchX;
		this.touchY = touchY;
		this.touchX2 = touchX2;
		this.touchY2 = touchY2;

		// Null widgets and widgets with zero or negative width or height are dropped, so the array
		// may be shorter than the arguments, or empty. Input order is kept.
		List<UISceneWidget> visibleWidgets = new ArrayList<UISceneWidget>();
		for (int i = 0; i < widgets.length; i++) {
			UISceneWidget widget = widgets[i];
			if (widget != null && widget.width > 0 && widget.height > 0) {
				visibleWidgets.add(widget);
			}
		}

		this.widgets = visibleWidgets.toArray(new UISceneWidget[visibleWidgets.size()]);
	}
}
