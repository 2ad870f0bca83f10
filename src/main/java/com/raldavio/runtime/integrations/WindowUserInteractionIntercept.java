/*
 * Turns user interaction in Android windows into touch, key and keyboard-visibility reports sent
 * to HookController. Three routes feed one gesture detector: views added through a WindowManager
 * are wrapped in a FrameLayout, popup windows get a chained touch interceptor, and Window objects
 * get a delegating Window.Callback. The detector sorts raw MotionEvents into tap, long press or
 * swipe by timing and distance. WidgetLookup then hit-tests the window's view tree for the
 * clickable view, list or recycler item, or menu item under the finger. Static state shared by all
 * windows holds the wrapper map, the keyboard state and a flag that folds a run of key presses
 * into one report.
 */
package com.raldavio.runtime.integrations;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.raldavio.api.UserActionWidget;
import com.raldavio.api.UserActionWindow;
import com.raldavio.api.UserInputAction;
import com.raldavio.api.UserTouchAction;
import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.util.RuntimeLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindowUserInteractionIntercept {
    /**
     * Call this instead of wm.addView so the WindowManager holds a FrameLayout wrapper rather than
     * the view itself. setListener(View, ...) can only attach a detector to a root that is such a
     * wrapper.
     */
    public static void addWindowManagerView(WindowManager wm, View view, ViewGroup.LayoutParams params){
        // Wrappers are keyed by System.identityHashCode, so a view class that overrides equals or
        // hashCode still maps to its own wrapper.
        InterceptTouchWindowView wrapper = wrappers.get(System.identityHashCode(view));

        if(wrapper == null) {
            // The wrapper adopts the view as its only child in its constructor, so the view must
            // not already have a parent when it is first wrapped.
            wrapper = new InterceptTouchWindowView(view);
            wrappers.put(System.identityHashCode(view), wrapper);
        }

        wm.addView(wrapper, params);
    }

    public static void removeWindowManagerView(WindowManager wm, View view){
        InterceptTouchWindowView wrapper = wrappers.get(System.identityHashCode(view));
        if(wrapper != null){
            wm.removeView(wrapper);
            // The entry is dropped only after a successful remove, so a failing removeView leaves
            // the wrapper mapped. The view leaves the dropped wrapper, so it can be added again.
            wrappers.remove(System.identityHashCode(view));
            wrapper.removeView(view);
        }else{
            // Views that were never added through addWindowManagerView have no wrapper and are
            // removed directly.
            wm.removeView(view);
        }
    }

    /**
     * Only has an effect when rootView is a wrapper made by addWindowManagerView. Each call builds
     * a fresh detector, so a later call replaces the window being reported for.
     */
    public static void setListener(View rootView, UserActionWindow interactionWindow) {
        if(rootView instanceof InterceptTouchWindowView){
            ((InterceptTouchWindowView)rootView).setInteractionWindow(interactionWindow);
        }
    }

    public static void setListener(PopupWindow popupWindow, UserActionWindow interactionWindow) {
        // The interceptor is read by reflection. If that read fails it yields null, and a new
        // interceptor replaces whatever was set; otherwise the new one passes touches on to it.
        if(!(InterceptPopupTouchListener.getTouchInterceptor(popupWindow) instanceof InterceptPopupTouchListener)){
            popupWindow.setTouchInterceptor(new InterceptPopupTouchListener(popupWindow, interactionWindow));
        }
    }

    /**
     * The first call replaces the window's callback with one that wraps the current callback.
     * Later calls only refresh the keyboard state, so the interactionWindow given first stays the
     * one reported.
     */
    public static void setListener(Window window, UserActionWindow interactionWindow) {
        if(window.getCallback() instanceof InterceptWindowCallback){
            ((InterceptWindowCallback)window.getCallback()).updateIME();
        }else{
            window.setCallback(new InterceptWindowCallback(window, interactionWindow));
        }
    }

    /**
     * Entry point for keyboard input seen elsewhere; it goes through the same
     * one-report-per-typing-run rule as hardware keys.
     */
    public static void onIMEInput(UserInputAction userInputAction){
        onKeyInput(userInputAction);
    }



    /**
     * Touch listener for a PopupWindow that feeds every event to a gesture detector and then
     * defers to whatever interceptor the popup already had.
     */
    private static class InterceptPopupTouchListener implements View.OnTouchListener {
        /**
         * Reads PopupWindow's private mTouchInterceptor field, because PopupWindow offers a setter
         * for the interceptor but no getter.
         */
        public static View.OnTouchListener getTouchInterceptor(PopupWindow popupWindow) {
            try{
                Field mTouchInterceptor = PopupWindow.class.getDeclaredField("mTouchInterceptor");
                mTouchInterceptor.setAccessible(true);
                return ((View.OnTouchListener)mTouchInterceptor.get(popupWindow));
            }catch (Throwable e){
                RuntimeLog.wtf("Runtime Error",e);
                return null;
            }

        }


        private final InterceptGestureDetector gestureDetector;
        private final View.OnTouchListener baseInterceptor;

        public InterceptPopupTouchListener(PopupWindow popupWindow, UserActionWindow interactionWindow) {
            gestureDetector = new InterceptGestureDetector(interactionWindow);
            // Captured before setTouchInterceptor installs this listener, so it holds the app's
            // earlier interceptor (or null) and not this object.
            baseInterceptor = getTouchInterceptor(popupWindow);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try{
                // Detector failures are logged and swallowed so they never change how the popup
                // handles the touch.
                gestureDetector.onTouchEvent(event);
            }catch (Throwable e){
                RuntimeLog.wtf("Runtime Error",e);
            }

            // Returns the app's own interceptor's answer, or false so the popup keeps its normal
            // touch handling. This listener only observes.
            return baseInterceptor != null && baseInterceptor.onTouch(v, event);
        }
    }


    /**
     * FrameLayout that wraps a window's root view so every touch passes through the detector
     * before reaching the real view.
     */
    private static class InterceptTouchWindowView extends FrameLayout {
        private InterceptGestureDetector gestureDetector;

        public InterceptTouchWindowView(View v) {
            super(v.getContext());
            // The -1 arguments are MATCH_PARENT for width and height, so the wrapped view fills
            // the wrapper and the wrapper's coordinates match the view's.
            this.addView(v, -1, -1);
        }

        public void setInteractionWindow(UserActionWindow interactionWindow) {
            // Until this is called the detector is null and touches pass through unobserved.
            gestureDetector = new InterceptGestureDetector(interactionWindow);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            ((ViewGroup) getChildAt(0)).onInterceptTouchEvent(ev);
            return true;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(ev);
            }
            return getChildAt(0).dispatchTouchEvent(ev);
        }
    }

    /**
     * Window.Callback that wraps the window's previous callback. It feeds touch and generic motion
     * events to a gesture detector and reports key presses, and every callback method still
     * forwards to the previous one.
     */
    private static class InterceptWindowCallback implements Window.Callback {
        private final Window.Callback baseCallback;
        private final InterceptGestureDetector gestureDetector;
        private final UserActionWindow interactionWindow;

        public InterceptWindowCallback(Window window, UserActionWindow interactionWindow) {
            // Read before window.setCallback replaces it, so this is the app's own callback and
            // not this object.
            this.baseCallback = window.getCallback();
            this.gestureDetector = new InterceptGestureDetector(interactionWindow);
            this.interactionWindow = interactionWindow;
            // Keyboard tracking is set up only for activity windows. The global layout listener
            // runs updateIME on every layout pass, since showing or hiding the keyboard resizes
            // the layout. The direct call records the state as it stands at install time.
            if(interactionWindow.getType() == UserActionWindow.ACTIVITY_TYPE){
                ViewTreeObserver observer = window.getDecorView().getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateIME();
                    }
                });
                updateIME();
            }
        }

        // Reads the keyboard height through a hidden InputMethodManager method and reports show/hide changes.
        private void updateIME() {
            try {
                InputMethodManager inputMethodmanager = (InputMethodManager) interactionWindow.getWindowView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                Method measureHeight = inputMethodmanager.getClass().getDeclaredMethod("getInputMethodWindowVisibleHeight");
                measureHeight.setAccessible(true);
                // The height lands in a static field, so all windows share one keyboard state. If
                // the hidden method can't be found or invoked, the exception is swallowed and both
                // fields keep their old values.
                WindowUserInteractionIntercept.IMEHeight = (Integer) measureHeight.invoke(inputMethodmanager);
                boolean isOpen = WindowUserInteractionIntercept.IMEHeight > 0;
                // Reports only on a change. For example, heights 0, 600, 600, 0 give one shown and
                // then one hidden, because the repeated 600 matches the stored open state.
                if (WindowUserInteractionIntercept.IMEIsOpen != isOpen) {
                    WindowUserInteractionIntercept.IMEIsOpen = isOpen;
                    if (WindowUserInteractionIntercept.IMEIsOpen) {
                        WindowUserInteractionIntercept.onIMEShown(interactionWindow);
                    } else {
                        WindowUserInteractionIntercept.onIMEHidden(interactionWindow);
                    }
                }
            }catch (Exception e){
            }
        }


        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only ACTION_UP is counted, so one key press gives at most one report. Key events in
            // windows without an activity are not reported.
            if (event.getAction() == KeyEvent.ACTION_UP && interactionWindow.getActivity() != null) {
                UserActionWindow currentWindow = GlobalWindowManager.getCurrentWindow();
                if(currentWindow != null) {
                    // The action is built for the window GlobalWindowManager reports as current,
                    // which need not be this callback's window. Only the back key is marked
                    // specially.
                    UserInputAction userInputAction = new UserInputAction(currentWindow, event.getKeyCode() == KeyEvent.KEYCODE_BACK);
                    onKeyInput(userInputAction);
                }
            }
            // The event always reaches the original callback, whether or not it was reported.
            return baseCallback.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return baseCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            try {
                // Guarded like the popup path so a detector error can't block the app's own touch
                // handling.
                gestureDetector.onTouchEvent(ev);
            }catch (Throwable e){
                RuntimeLog.wtf("Runtime Error",e);
            }
            return baseCallback.dispatchTouchEvent(ev);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent ev) {
            return baseCallback.dispatchTrackballEvent(ev);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            try {
                gestureDetector.onGenericMotionEvent(event);
            }catch (Throwable e){
                RuntimeLog.wtf("Runtime Error",e);
            }
            return baseCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return baseCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return baseCallback.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return baseCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return baseCallback.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return baseCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return baseCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            baseCallback.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            baseCallback.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            baseCallback.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            baseCallback.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            baseCallback.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            baseCallback.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return baseCallback.onSearchRequested(searchEvent);
        }

        @Override
        public boolean onSearchRequested() {
            return baseCallback.onSearchRequested();
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return baseCallback.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return baseCallback.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            baseCallback.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            baseCallback.onActionModeFinished(mode);
        }

        @Override
        public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
            baseCallback.onProvideKeyboardShortcuts(data, menu, deviceId);
        }

        @Override
        public void onPointerCaptureChanged(boolean hasCapture) {
            baseCallback.onPointerCaptureChanged(hasCapture);
        }
    }

    /**
     * Turns a stream of MotionEvents into one tap, long press or swipe per press. It tracks the
     * down point and a delayed long-press task on a Handler, and hands the result to WidgetLookup
     * with the down coordinates.
     */
    private static class InterceptGestureDetector {
        private final UserActionWindow interactionWindow;
        private final int longPressTime;
        private final int touchSlopSquare;
        private final Handler mHandler;
        private final Runnable longPressed;
        private float downX;
        private float downY;
        /**
         * True from ACTION_DOWN until the press has been reported, either by the long-press task
         * or by ACTION_UP. Whichever comes first clears it, so the other reports nothing.
         */
        private boolean isDown;

        public InterceptGestureDetector(UserActionWindow interactionWindow) {
            this.interactionWindow = interactionWindow;
            // The no-argument Handler binds to the Looper of the thread that builds the detector,
            // so the long-press task runs on that thread.
            this.mHandler =  new Handler();
            this.longPressed = new Runnable() {
                public void run() {
                    // Fires only if the finger is still down and has not moved beyond the slop,
                    // since a larger move or an up event removes this task.
                    if(isDown) {
                        isDown = false;
                        // A hidden window gets a click lookup instead of a long press.
                        if(isWindowShown(interactionWindow.getWindowView())) {
                            WidgetLookup.onLongPress(interactionWindow, downX, downY);
                        }else{
                            WidgetLookup.onClick(interactionWindow, downX, downY);
                        }
                    }
                }

            };

                // The slop is 12 dp in pixels, squared so distances can be compared without a
                // square root. At density 2.0 it is 24 px, giving 576. A move of (15, 20) gives
                // 225 + 400 = 625, at or above 576, so it counts as a swipe.
                int touchSlop = (int)(12 * interactionWindow.getContext().getResources().getDisplayMetrics().density);
                touchSlopSquare = touchSlop * touchSlop;
                longPressTime = ViewConfiguration.getLongPressTimeout();

        }

        /**
         * A window counts as shown when its view is shown and, if it belongs to an activity, that
         * activity's decor view is shown too. Views with no activity behind them pass on their own
         * visibility.
         */
        private static boolean isWindowShown(View window){
            if(!window.isShown()) return false;
            Activity activity = getActivity(window.getContext());
            return activity == null || activity.getWindow().getDecorView().isShown();
        }

        /**
         * Unwraps nested ContextWrappers until an Activity is found; returns null when the chain
         * ends without one.
         */
        private static Activity getActivity(Context context) {
            if (context instanceof Activity)
                return (Activity)context;
            if (context instanceof ContextWrapper)
                return getActivity(((ContextWrapper)context).getBaseContext());
            return null;
        }

        /**
         * Generic motion events go through the same classifier, so only their DOWN, UP, CANCEL and
         * MOVE actions have any effect.
         */
        public void onGenericMotionEvent(MotionEvent event) {
            onTouchEvent(event);
        }

        public void onTouchEvent(MotionEvent ev) {
            if(ev.getActionMasked() == MotionEvent.ACTION_DOWN){
                downX = ev.getX();
                downY = ev.getY();
                isDown = true;
                // Schedules the long press for the system long-press timeout. The task is removed
                // by up, cancel, or a move beyond the slop.
                mHandler.postDelayed(longPressed, longPressTime);
            }else if(ev.getActionMasked() == MotionEvent.ACTION_UP){
                mHandler.removeCallbacks(longPressed);
                if(isDown){
                    isDown = false;
                    // The distance is measured from the down point to the up point, not along the
                    // path. A finger that wanders and returns within the slop still gives a click.
                    if((ev.getX() - downX) * (ev.getX() - downX) + (ev.getY() - downY) * (ev.getY() - downY) >= touchSlopSquare) {
                        WidgetLookup.onSwipe(interactionWindow, downX, downY, ev.getX(), ev.getY());
                    }else{
                        WidgetLookup.onClick(interactionWindow, downX, downY);
                    }
                }

            }else if(ev.getActionMasked() == MotionEvent.ACTION_CANCEL){
                // Cancel only stops the pending long press and reports nothing.
                mHandler.removeCallbacks(longPressed);
            }else if(ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if ((ev.getX() - downX) * (ev.getX() - downX) + (ev.getY() - downY) * (ev.getY() - downY) >= touchSlopSquare) {
                    // Moving beyond the slop stops the long press, but isDown stays set, so the
                    // coming ACTION_UP is still reported, normally as a swipe.
                    mHandler.removeCallbacks(longPressed);
                }
            }
        }
    }

    /**
     * Each touch report sends the generic onTouch first and then any specific hook. It also clears
     * onGoingInput, so the next non-back key starts a new typing run and is reported again.
     */
    private static void onTap(UserTouchAction touchAction){
        HookController.onTouch(touchAction);
        onGoingInput = false;
    }


    private static void onLongTap(UserTouchAction touchAction){
        HookController.onTouch(touchAction);
        onGoingInput = false;
    }

    private static void onSwipe(UserTouchAction touchAction){
        HookController.onTouch(touchAction);
        onGoingInput = false;
    }

    private static void onClick(UserTouchAction touchAction, View view){
        HookController.onTouch(touchAction);
        HookController.onClick(touchAction, view);
        onGoingInput = false;
    }


    private static void onItemClick(UserTouchAction touchAction, View adapterView, Object adapter, int position, View view){
        HookController.onTouch(touchAction);
        HookController.onItemClick(touchAction, adapterView, adapter, position, view);
        onGoingInput = false;
    }

    private static void onMenuItemSelected(UserTouchAction touchAction, MenuItem menuItem){
        HookController.onTouch(touchAction);
        HookController.onMenuItemSelected(touchAction, menuItem);
        onGoingInput = false;
    }

    private static void onLongPress(UserTouchAction touchAction, View view){
        HookController.onTouch(touchAction);
        HookController.onLongPress(touchAction, view);
        onGoingInput = false;
    }

    private static void onItemLongPress(UserTouchAction touchAction, View adapterView, Object adapter, int position, View view){
        HookController.onTouch(touchAction);
        HookController.onItemLongPress(touchAction, adapterView, adapter, position, view);
        onGoingInput = false;
    }

    /**
     * Keyboard visibility reports leave onGoingInput as it is, so opening the keyboard does not
     * start a new typing run.
     */
    private static void onIMEHidden(UserActionWindow interactionWindow){
        HookController.onIMEHidden(interactionWindow);
    }

    private static void onIMEShown(UserActionWindow interactionWindow){
        HookController.onIMEShown(interactionWindow);
    }

    // Back key is always reported; other keys only once per run of typing.
    private static void onKeyInput(UserInputAction userInputAction){
        // Example: typing a, b, c reports only a. A tap then clears the flag, so the next key is
        // reported. A back key is reported every time and also clears the flag.
        if(userInputAction.isBackKey()){
            HookController.onInput(userInputAction);
            onGoingInput = false;
        }else if(!onGoingInput){
            HookController.onInput(userInputAction);
            onGoingInput = true;
        }
    }

    /**
     * Set by a reported non-back key; cleared by any touch report or a back key.
     */
    private static boolean onGoingInput;


    /**
     * Hit-tests a window's view tree at a touch point and picks the most specific report: menu
     * item, list item, recycler item, plain clickable view, or a bare tap, long tap or swipe with
     * no widget.
     */
    private static class WidgetLookup {
        public static void onSwipe(UserActionWindow window, float fromX, float fromY, float toX, float toY) {
            // Swipes carry no widget; only the start and end points are reported, truncated to
            // int.
            UserTouchAction touchAction = new UserTouchAction(window, null, UserTouchAction.SWIPE_KIND,
                    (int) fromX, (int) fromY,
                    (int) toX, (int) toY);
            WindowUserInteractionIntercept.onSwipe(touchAction);
        }

        public static void onLongPress(UserActionWindow window, float downX, float downY) {
            // The search uses isLongClickable, so a view that is only clickable is not found here
            // and the press becomes a bare long tap.
            View longClickableView = getLongClickableViewAt(window.getWindowView(), downX, downY);
            if(longClickableView == null){
                UserTouchAction touchAction = new UserTouchAction(window, null, UserTouchAction.LONG_TAP_KIND,
                        (int) downX, (int) downY,
                        (int) downX, (int) downY);
                onLongTap(touchAction);
            }else {
                Pair<Integer, View> itemResult = getListItem(window.getWindowView(), downX, downY, longClickableView);
                if (itemResult != null) {
                    // For a ListView item the widget gets the list, the position and the row view
                    // under the finger.
                    UserActionWidget widget = new UserActionWidget(longClickableView, itemResult.first, itemResult.second);
                    UserTouchAction touchAction = new UserTouchAction(window, widget, UserTouchAction.ITEM_LONG_PRESS_KIND,
                            (int) downX, (int) downY,
                            (int) downX, (int) downY);

                    onItemLongPress(touchAction, longClickableView, getAdapter(longClickableView), itemResult.first, itemResult.second);
                } else {
                    Pair<View, Integer> recyclerViewResult = getRecyclerViewItem(longClickableView);
                    if (recyclerViewResult != null) {
                        // For a RecyclerView the widget gets the long-clickable view, its adapter
                        // position and the RecyclerView. The hook receives the RecyclerView as the
                        // adapter view and the long-clickable view as the item.
                        UserActionWidget widget = new UserActionWidget(longClickableView, recyclerViewResult.second, recyclerViewResult.first);
                        UserTouchAction touchAction = new UserTouchAction(window, widget, UserTouchAction.ITEM_LONG_PRESS_KIND,
                                (int) downX, (int) downY,
                                (int) downX, (int) downY);
                        onItemLongPress(touchAction, recyclerViewResult.first, getAdapter(recyclerViewResult.first), recyclerViewResult.second, longClickableView);
                    } else {
                        UserActionWidget widget = new UserActionWidget(longClickableView, 0, null);
                        UserTouchAction touchAction = new UserTouchAction(window, widget, UserTouchAction.LONG_PRESS_KIND,
                                (int) downX, (int) downY,
                                (int) downX, (int) downY);
                        WindowUserInteractionIntercept.onLongPress(touchAction, longClickableView);

                    }
                }
            }
        }

        /**
         * Checks run in a fixed order: no clickable view gives a tap; the view itself as a menu
         * item; a ListView row that is a menu item; any other ListView row; an enclosing
         * RecyclerView; otherwise a plain click on the view.
         */
        public static void onClick(UserActionWindow window, float downX, float downY) {
            View clickableView = getClickableViewAt(window.getWindowView(), downX, downY);
            if(clickableView == null){
                UserTouchAction touchAction = new UserTouchAction(window, null, UserTouchAction.TAP_KIND,
                        (int) downX, (int) downY,
                        (int) downX, (int) downY);
                onTap(touchAction);
            }else {

                MenuItem menuItem = getMenuItem(clickableView);
                if(menuItem != null){
                    UserActionWidget widget = new UserActionWidget(clickableView, 0, null);
                    UserTouchAction touchAction = new UserTouchAction(window, widget, UserTouchAction.MENU_ITEM_SELECT_KIND,
                            (int) downX, (int) downY,
                            (int) downX, (int) downY);

                    onMenuItemSelected(touchAction, menuItem);
                }else {
                    Pair<Integer, View> itemResult = getListItem(window.getWindowView(), downX, downY, clickableView);
                    if (itemResult != null) {
                        // Handles lists whose rows are menu item views: the row, not the list,
                        // carries the MenuItem.
                        menuItem = getMenuItem(itemResult.second);
                        if (menuItem != null) {
                            UserActionWidget widget = new UserActionWidget(clickableView, itemResult.first, itemResult.second);
                            UserTouchAction touchAction = new UserTouchAction(window, widget, UserTouchAction.MENU_ITEM_SELECT_KIND,
                                    (int) downX, (int) downY,
                                    (int) downX, (int) downY);

                            onMenuItemSelected(touchAction, menuItem);
                        } else {
                            UserActionWidget widget = new UserActionWidget(clickableView, itemResult.first, itemResult.second);
                            UserTouchAction touchAction = new UserTouchAction(window, widget, UserTouchAction.ITEM_CLICK_KIND,
                                    (int) downX, (int) downY,
                                    (int) downX, (int) downY);

                            onItemClick(touchAction, clickableView, getAdapter(clickableView), itemResult.first, itemResult.second);
                        }
                    } else {
                        Pair<View, Integer> recyclerViewResult = getRecyclerViewItem(clickableView);
                        if (recyclerViewResult != null) {
                            UserActionWidget widget = new UserActionWidget(clickableView, recyclerViewResult.second, recyclerViewResult.first);
                            UserTouchAction touchAction = new UserTouchAction(window, widget, UserTouchAction.ITEM_CLICK_KIND,
                                    (int) downX, (int) downY,
                                    (int) downX, (int) downY);
                            onItemClick(touchAction, recyclerViewResult.first, getAdapter(recyclerViewResult.first), recyclerViewResult.second, clickableView);
                        } else {
                            UserActionWidget widget = new UserActionWidget(clickableView, 0, null);
                            UserTouchAction touchAction = new UserTouchAction(window, widget, UserTouchAction.CLICK_KIND,
                                    (int) downX, (int) downY,
                                    (int) downX, (int) downY);
                            WindowUserInteractionIntercept.onClick(touchAction, clickableView);

                        }
                    }
                }
            }
        }

        /**
         * Each RecyclerView check has its own try block, because the instanceof test fails with an
         * error when that library is not on the classpath. One missing library then does not stop
         * the check for the other. Returns null for other views.
         */
        private static Object getAdapter(final View adapterView) {
            if(adapterView instanceof AdapterView){
                return ((AdapterView)adapterView).getAdapter();
            }

            try {
                if(adapterView instanceof android.support.v7.widget.RecyclerView){
                    return ((android.support.v7.widget.RecyclerView)adapterView).getAdapter();
                }
            }catch (Throwable e){

            }

            try {
                if(adapterView instanceof androidx.recyclerview.widget.RecyclerView){
                    return ((androidx.recyclerview.widget.RecyclerView)adapterView).getAdapter();
                }
            }catch (Throwable e){

            }

            return null;
        }


        /**
         * Finds the nearest RecyclerView ancestor and the direct child of it that contains the
         * view, then asks for that child's adapter position. The support library is tried first
         * and androidx second; each is guarded for when its classes are absent.
         */
        private static Pair<View, Integer> getRecyclerViewItem(View view) {
            try {
                Pair<RecyclerView, View> recyclerViewResult = getParentAndChild(view, RecyclerView.class);
                if (recyclerViewResult != null) {
                    int position = recyclerViewResult.first.getChildAdapterPosition(recyclerViewResult.second);
                    return new Pair<View, Integer>(recyclerViewResult.first, position);
                }
            }catch (Throwable e){

            }

            try {
                Pair<androidx.recyclerview.widget.RecyclerView, View> recyclerViewResult = getParentAndChild(view, androidx.recyclerview.widget.RecyclerView.class);
                if (recyclerViewResult != null) {
                    int position = recyclerViewResult.first.getChildAdapterPosition(recyclerViewResult.second);
                    return new Pair<View, Integer>(recyclerViewResult.first, position);
                }
            }catch (Throwable e){

            }
            return null;
        }

        /**
         * Walks up the parents and returns the first ancestor of parentClass together with its
         * child on the path. For view to row to RecyclerView this gives (RecyclerView, row).
         * Returns null when a parent is not a View, such as the top of the hierarchy.
         */
        private static <V extends View> Pair<V, View> getParentAndChild(View view, Class<V> parentClass){
            ViewParent parent = view.getParent();
            if(parentClass.isInstance(parent)){
                return new Pair<V, View>((V) parent, view);
            }

            if(parent instanceof View){
                return getParentAndChild((View) parent, parentClass);
            }

            return null;
        }

        // Higher elevation wins; otherwise the smaller view is taken as the one on top.
        private static boolean isAbove(View v1, View v2){
            // Elevation exists only from API 21. Below that, or when elevations are equal, the
            // smaller area wins: a 100x50 view (5000) is above a 200x200 view (40000).
            if (Build.VERSION.SDK_INT >= 21 && v1.getElevation() != v2.getElevation()){
                return v1.getElevation() > v2.getElevation();
            }else{
                return v1.getWidth() * v1.getHeight() < v2.getWidth() * v2.getHeight();
            }
        }

        /**
         * Depth-first search: a matching descendant always wins over the group itself. Among
         * siblings with matches, isAbove picks one, and the group is tested only when no child
         * matched.
         */
        private static View getClickableViewAt(View searchWindow, float x, float y) {
            if(searchWindow instanceof ViewGroup){
                ViewGroup searchGroup = (ViewGroup)searchWindow;
                View selectedChild = null;
                for (int index = 0; index < searchGroup.getChildCount(); index++) {
                    View child = searchGroup.getChildAt(index);
                    // The point is moved into the child's frame by subtracting the child's
                    // position and adding its scroll. For a child at x 100 with no scroll, x 150
                    // becomes 50.
                    View result = getClickableViewAt(child, x - child.getX() + child.getScrollX(), y - child.getY() + child.getScrollY());
                    if (result != null) {
                        if (selectedChild == null){
                            selectedChild = result;
                        }else if(isAbove(result, selectedChild)) {
                            selectedChild = result;
                        }

                    }
                }

                if(selectedChild != null){
                    return selectedChild;
                }
            }

            // Bounds are inclusive on all edges, and a view must be shown as well as clickable to
            // match.
            if (searchWindow.isClickable() && x >= 0 && y >= 0 && x <= searchWindow.getWidth() && y <= searchWindow.getHeight() && searchWindow.isShown()) {
                return searchWindow;
            }else{
                return null;
            }
        }

        /**
         * Same search and tie-break as getClickableViewAt, with isLongClickable as the test.
         */
        private static View getLongClickableViewAt(View searchWindow, float x, float y) {
            if(searchWindow instanceof ViewGroup){
                ViewGroup searchGroup = (ViewGroup)searchWindow;
                View selectedChild = null;
                for (int index = 0; index < searchGroup.getChildCount(); index++) {
                    View child = searchGroup.getChildAt(index);
                    // Children are searched with the long-clickable test as well.
                    View result = getLongClickableViewAt(child, x - child.getX() + child.getScrollX(), y - child.getY() + child.getScrollY());
                    if (result != null) {
                        if (selectedChild == null){
                            selectedChild = result;
                        }else if(isAbove(result, selectedChild)) {
                            selectedChild = result;
                        }
                    }
                }

                if(selectedChild != null){
                    return selectedChild;
                }
            }

            if (searchWindow.isLongClickable() && x >= 0 && y >= 0 && x <= searchWindow.getWidth() && y <= searchWindow.getHeight() && searchWindow.isShown()) {
                return searchWindow;
            }else{
                return null;
            }
        }

        /**
         * Sums getX up the parent chain until rootView is reached. A list at x 20 inside a
         * container at x 10 gives 30. The view must lie inside rootView's tree.
         */
        private static float getRelativeX(View rootView, View view) {
            return view == rootView ? 0 : view.getX() + getRelativeX(rootView, (View) view.getParent());
        }

        private static float getRelativeY(View rootView, View view) {
            return view == rootView ? 0 : view.getY() + getRelativeY(rootView, (View) view.getParent());
        }

        /**
         * Only ListView is handled. The touch is converted to the list's own coordinates so
         * pointToPosition can map it to an adapter position; -1 means no item is under the point.
         */
        private static Pair<Integer, View> getListItem(View rootView, float x, float y, View view) {
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                float relativeX = x - getRelativeX(rootView, view);
                float relativeY = y - getRelativeY(rootView, view);
                int itemPosition = listView.pointToPosition((int) relativeX, (int) relativeY);
                if(itemPosition == -1){
                    return null;
                }
                // The row view is found separately among the visible children, using the same
                // list-relative point, and may be null if none contains it.
                View child = getChildAt(view, relativeX, relativeY);
                return new Pair<Integer, View>(itemPosition, child);
            }

            return null;
        }


        /**
         * Three ItemView interfaces are tried in turn: support appcompat, androidx appcompat, and
         * the platform's internal one through reflection. Each is guarded because any of them may
         * be missing at runtime. Returns null when the view is none of them.
         */
        private static MenuItem getMenuItem(View menuItem){

            try {
                if (menuItem instanceof MenuView.ItemView) {
                    return ((MenuView.ItemView) menuItem).getItemData();
                }
            }catch (Throwable e){

            }

            try {
                if (menuItem instanceof androidx.appcompat.view.menu.MenuView.ItemView) {
                    return ((androidx.appcompat.view.menu.MenuView.ItemView) menuItem).getItemData();
                }
            }catch (Throwable e){

            }

            try {
                Class<?> itemViewClass = Class.forName("com.android.internal.view.menu.MenuView$ItemView");
                if (itemViewClass.isInstance(menuItem)) {
                    Method getItemData = itemViewClass.getDeclaredMethod("getItemData");
                    return (MenuItem) getItemData.invoke(menuItem);
                } else {
                    return null;
                }
            }catch (Throwable e){

            }
            return null;

        }

        /**
         * Returns the first child whose bounds contain the point, in the parent's coordinates.
         * Edges are inclusive, so a point on the border between two rows picks the earlier child.
         */
        private static View getChildAt(View listView, float x, float y){
            if(listView instanceof ViewGroup){
                ViewGroup viewGroupView = (ViewGroup)listView;
                for(int count = 0; count <  viewGroupView.getChildCount(); count++) {
                    View child = viewGroupView.getChildAt(count);
                    if (child.getX() <= x && child.getX() + child.getWidth() >= x && child.getY() <= y && child.getY() + child.getHeight() >= y) {
                        return child;
                    }
                }
            }

            return null;
        }
    }


    /**
     * Holds one wrapper per view added through addWindowManagerView, until removeWindowManagerView
     * drops it.
     */
    private static Map<Integer, InterceptTouchWindowView> wrappers = new HashMap<Integer, InterceptTouchWindowView>();
    /**
     * Written by updateIME and shared by every window; public so other code can read the keyboard
     * state.
     */
    public static boolean IMEIsOpen;
    /**
     * Last keyboard height in pixels read by updateIME; 0 or less means closed.
     */
    public static int IMEHeight;

}
