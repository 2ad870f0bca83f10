package com.raldavio.runtime.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.raldavio.api.UserActionWidget;
import com.raldavio.api.UserActionWindow;
import com.raldavio.runtime.RT;

public class ScreenUtil {

    /**
     * @return Rectangle representation of the screen with 0, 0 being top left of screen.
     */
    public static Rect getScreenRect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            ((WindowManager)RT.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
            return new Rect(0, 0, point.x, point.y);
        } else {
            int width = RT.getApplication().getResources().getDisplayMetrics().widthPixels;
            int height = RT.getApplication().getResources().getDisplayMetrics().heightPixels;
            return new Rect(0, 0, width, height);
        }
    }

    /**
     * @param v the view
     * @return Rectangle representation of the area taken up by a view with 0, 0 being top left of screen.
     */
    public static Rect getScreenRect(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];
        Rect rect = new Rect(x, y,  x + v.getWidth(), y + v.getHeight());

        // intersect clips the rect to the screen; a fully off-screen view gives an empty Rect.
        return rect.intersect(getScreenRect()) ? rect : new Rect();
    }

    public static Rect getScreenRect(UserActionWidget widget) {
        if (widget == null) {
            return new Rect();
        }
        // When an item view is present, it wins over the widget's own view.
        if (widget.getItemView() != null) {
            return getScreenRect(widget.getItemView());
        }
        return getScreenRect(widget.getView());
    }

    public static Rect getScreenRect(UserActionWindow window) {
        // Unlike the other overloads, a null window is not handled here.
        return getScreenRect(window.getWindowView());
    }

    /**
     * @param activity the activity
     * @return Rectangle representation of the area taken up by an activity with 0, 0 being top left of screen.
     */
    public static Rect getScreenRect(Activity activity) {
        if (activity == null) {
            return new Rect();
        }
        return getScreenRect(activity.getWindow().getDecorView());
    }
}
