/*
 * Tracks every window attached in this process by reading the framework's internal root-view list
 * through reflection, and reports each window's appearance and disappearance to HookController.
 * init() starts a Handler loop that polls that list every 10 ms while any window is tracked and
 * every second otherwise. Each poll diffs the list against visibleWindows, classifies new windows
 * as activity, dialog, popup, toast or overlay, and attaches WindowUserInteractionIntercept
 * listeners to them. The same loop wraps the input method's served connection so that composed and
 * committed text is reported as input on the current window. Activity lifecycle callbacks keep
 * currentActivity up to date, detect launcher starts, restart polling on resume and flush
 * ServerOut on pause and destroy.
 */
package com.raldavio.runtime.integrations;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.raldavio.api.UserActionWindow;
import com.raldavio.api.UserInputAction;
import com.raldavio.api.UserLaunchAction;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.network.ServerOut;
import com.raldavio.runtime.probes.ProbesController;
import com.raldavio.runtime.util.AudienceUtil;
import com.raldavio.runtime.util.RuntimeLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlobalWindowManager {

    /**
     * WindowManagerGlobal instance and its mViews field, resolved on API 17 and above;
     * getVisibleWindows reads this pair first.
     */
    private static Object windowManagerGlobal;
    private static Field windowManagerGlobalViewsField;

    /**
     * WindowManagerImpl counterpart for API 14 to 16, read only when the global field was not
     * resolved.
     */
    private static Object windowManagerImpl;
    private static Field windowManagerImplViewsField;

    /**
     * The activity last resumed and not yet paused; while it is null, getCurrentWindow returns
     * null and IME input is not reported.
     */
    private static Activity currentActivity;
    /**
     * Root view paired with the UserActionWindow created when that view first appeared, so a
     * window keeps its identity by view reference; updateWindows orders activity windows first.
     */
    private static List<Pair<View, UserActionWindow>> visibleWindows = new ArrayList<>();
    /**
     * Popups recorded at construction, held weakly so tracking never keeps them alive; used as a
     * fallback lookup on API 29 and above.
     */
    private static List<WeakReference<PopupWindow>> popupWindows = new ArrayList<>();

    private static Runnable runnable;
    private static Handler handler;

    /**
     * Most recently installed wrapper; replaced whenever the served connection changes to one not
     * yet wrapped.
     */
    private static GlobalWindowManager.InterceptInputConnection interceptInputConnection;


    /**
     * Reuses the first slot whose popup has been collected before appending, so the list only
     * grows to the peak number of live popups; for example [A, collected, B] puts the new popup at
     * index 1.
     */
    public static void onInitPopupWindow(PopupWindow window) {
        for (int i = 0; i < popupWindows.size(); i++) {
            if (popupWindows.get(i).get() == null) {
                popupWindows.set(i, new WeakReference<>(window));
                return;
            }
        }
        popupWindows.add(new WeakReference<>(window));
    }

    /**
     * Only a Window whose own context is an Activity makes an activity window. Any other Window
     * makes a dialog, and an explicit popup makes a popup. A bare view is told apart by its
     * layout-params title: exactly "Toast" gives a toast, a title starting with "PopupWindow"
     * gives a popup, and anything else gives an overlay. The attached activity comes from
     * unwrapping the view's context, falling back to the window's activity.
     */
    private static UserActionWindow getActivityUserInteractionWindow(Window window, PopupWindow popupWindow, final View currentView) {
        Activity windowActivity = null;
        if (window != null) {
            if (window.getContext() instanceof Activity) {
                windowActivity = (Activity)window.getContext();
            }
        }
        Activity activity = getActivity(currentView.getContext());

        // Every branch below overwrites this initial value.
        int windowType = UserActionWindow.POPUP_TYPE;
        if (windowActivity != null) {
            windowType = UserActionWindow.ACTIVITY_TYPE;

        } else {
            if (window != null || popupWindow != null) {

                if (window != null) {
                    windowType = UserActionWindow.DIALOG_TYPE;

                } else if (popupWindow != null) {
                    windowType = UserActionWindow.POPUP_TYPE;

                }
            }
            else {
                if (currentView.getLayoutParams() instanceof WindowManager.LayoutParams && "Toast".equals(
                        ((WindowManager.LayoutParams) currentView.getLayoutParams()).getTitle())) {
                    windowType = UserActionWindow.TOAST_TYPE;

                } else if (currentView.getLayoutParams() instanceof WindowManager.LayoutParams && (((WindowManager.LayoutParams) currentView.getLayoutParams()).getTitle() != null && ((WindowManager.LayoutParams) currentView.getLayoutParams()).getTitle()
                        .toString()
                        .startsWith("PopupWindow"))) {
                    windowType = UserActionWindow.POPUP_TYPE;

                } else {
                    windowType = UserActionWindow.OVERLAY_TYPE;

                }

            }
        }
        return new UserActionWindow(activity != null ? activity : windowActivity, windowType, currentView);

    }

    /**
     * Unwraps ContextWrapper base contexts until an Activity appears; application and service
     * contexts, and null, give null.
     */
    private static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity)context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper)context).getBaseContext());
        }
        return null;
    }

    /**
     * Reflection failures are swallowed, which leaves both views fields null; getVisibleWindows
     * then returns an empty list and no windows are tracked. Below API 14 neither field is
     * resolved.
     */
    public static void init() {
        Application application = RT.getApplication();
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                windowManagerGlobal = windowManagerGlobalClass.getMethod("getInstance").invoke(null);
                windowManagerGlobalViewsField = windowManagerGlobalClass.getDeclaredField("mViews");
                windowManagerGlobalViewsField.setAccessible(true);

            } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
                Class<?> windowManagerImplClass = Class.forName("android.view.WindowManagerImpl");
                windowManagerImpl = windowManagerImplClass.getMethod("getDefault").invoke(null);
                windowManagerImplViewsField = windowManagerImplClass.getDeclaredField("mViews");
                windowManagerImplViewsField.setAccessible(true);
            }
        }
        catch (Throwable e) {}

        // Bound to the calling thread's looper, so polling and the lifecycle restarts run on that
        // thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    updateWindows();
                    updateInputConnection();
                }
                catch (Throwable e) {
                    RuntimeLog.wtf("Runtime Error", e);
                }
                // The loop is rescheduled even after an error, so it keeps running; it polls fast
                // only while at least one window is tracked.
                handler.postDelayed(runnable, visibleWindows.size() == 0 ? 1000 : 10);
            }
        };
        handler.post(runnable);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Kept across callbacks so that a launcher intent delivered to a new activity of the
            // same class within one second of the last destroy is not reported as a fresh launch.
            private long lastDestroyedActivityTime;
            private Class lastDestroyedActivityClass;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                try {
                    // NotificationActions handles the intent first; when it consumes it, no launch
                    // is reported, but onActivityCreated is still forwarded below.
                    if (!NotificationActions.onIntent(activity, activity.getIntent())) {
                        if (isLaunchIntent(activity.getIntent())) {
                            // Suppose the same class was destroyed at t=5000 ms. Recreated at
                            // t=5600, the test 5000 < 4600 is false, so no launch is reported.
                            // Recreated at t=6200, the test 5000 < 5200 is true, so a launch is
                            // reported.
                            if (lastDestroyedActivityClass != activity.getClass() || lastDestroyedActivityTime < System.currentTimeMillis() - 1000) {
                                HookController.onLaunched(new UserLaunchAction(activity));
                            }
                        }
                    }
                    HookController.onActivityCreated(activity);
                }
                catch (Throwable e) {
                    RuntimeLog.wtf("Runtime Error", e);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                try {
                    HookController.onActivityStarted(activity);
                }
                catch (Throwable e) {
                    RuntimeLog.wtf("Runtime Error", e);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    // Restarts polling at once instead of waiting up to a second in slow mode.
                    continueMonitoring();
                    ProbesController.reload();
                    AudienceUtil.reload();
                    InAppBilling.reload();
                    currentActivity = activity;
                }
                catch (Throwable e) {
                    RuntimeLog.wtf("Runtime Error", e);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                try {
                    // Clears only when the pausing activity is the current one, so a late pause
                    // after another activity's resume leaves the newer one in place.
                    if (activity == currentActivity) {
                        currentActivity = null;
                    }
                    //Flush on pause
                    ServerOut.flush(-1);
                }
                catch (Throwable e) {
                    RuntimeLog.wtf("Runtime Error", e);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                try {
                    HookController.onActivityStopped(activity);
                }
                catch (Throwable e) {
                    RuntimeLog.wtf("Runtime Error", e);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                try {
                    lastDestroyedActivityTime = System.currentTimeMillis();
                    lastDestroyedActivityClass = activity.getClass();
                    //Flush on destroy
                    ServerOut.flush(-1);
                }
                catch (Throwable e) {
                    RuntimeLog.wtf("Runtime Error", e);
                }
            }
        });
    }

    /**
     * Matches only ACTION_MAIN with CATEGORY_LAUNCHER; a null intent or null categories give
     * false.
     */
    private static boolean isLaunchIntent(Intent intent) {
        return intent != null &&
                Intent.ACTION_MAIN.equals(intent.getAction()) &&
                intent.getCategories() != null &&
                intent.getCategories().contains(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Removing pending callbacks first keeps a single loop running on the handler instead of
     * adding a second one.
     */
    private static void continueMonitoring() {
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    /**
     * Prefers a non-activity window (dialog, popup, toast or overlay) of the current activity over
     * its activity window. Within each pass, the first match in visibleWindows order wins.
     */
    public static UserActionWindow getCurrentWindow() {
        if (currentActivity != null) {
            for (Pair<View, UserActionWindow> visibleWindow : visibleWindows) {
                if (visibleWindow.second.getType() != UserActionWindow.ACTIVITY_TYPE && visibleWindow.second.getActivity() == currentActivity) {
                    return visibleWindow.second;
                }
            }
            for (Pair<View, UserActionWindow> visibleWindow : visibleWindows) {
                if (visibleWindow.second.getActivity() == currentActivity) {
                    return visibleWindow.second;
                }
            }
        }
        return null;
    }

    /**
     * Skipped on API 29 and above when the app also targets 29 or above. Otherwise it finds the
     * connection behind InputMethodManager's served wrapper, wraps it and writes the wrapper back.
     * Connections already wrapped are left alone, so each poll wraps only a newly served
     * connection. Any reflection failure is ignored.
     */
    private static void updateInputConnection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && RT.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            return;
        }

        try {
            InputMethodManager inputMethodManager = ((InputMethodManager)RT.getApplication().getSystemService("input_method"));
            Field servedInputConnectionWrapperField = inputMethodManager.getClass().getDeclaredField("mServedInputConnectionWrapper");
            servedInputConnectionWrapperField.setAccessible(true);
            Object servedInputConnectionWrapper = servedInputConnectionWrapperField.get(inputMethodManager);
            if (servedInputConnectionWrapper != null) {
                Field mInputConnectionField = servedInputConnectionWrapper.getClass().getSuperclass().getDeclaredField("mInputConnection");
                mInputConnectionField.setAccessible(true);
                // Depending on the platform, mInputConnection holds either a WeakReference or the
                // connection itself; both shapes get the wrapper stored in the same shape.
                if (mInputConnectionField.getType() == WeakReference.class) {
                    WeakReference<InputConnection> weakReference = (WeakReference<InputConnection>)mInputConnectionField.get(servedInputConnectionWrapper);
                    if (weakReference != null && weakReference.get() != null && !(weakReference.get() instanceof GlobalWindowManager.InterceptInputConnection)) {
                        interceptInputConnection = new GlobalWindowManager.InterceptInputConnection(weakReference.get(), true);
                        mInputConnectionField.set(servedInputConnectionWrapper, new WeakReference<InputConnection>(interceptInputConnection));
                    }
                } else {
                    InputConnection inputConnection = (InputConnection)mInputConnectionField.get(servedInputConnectionWrapper);
                    if (inputConnection != null && !(inputConnection instanceof GlobalWindowManager.InterceptInputConnection)) {
                        interceptInputConnection = new GlobalWindowManager.InterceptInputConnection(inputConnection, true);
                        mInputConnectionField.set(servedInputConnectionWrapper, interceptInputConnection);
                    }
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Reports windows missing from the fresh list as hidden, then rebuilds the list in two passes,
     * activity windows first and the rest after. Known views keep their existing UserActionWindow,
     * and new views are announced through onWindowViewShown. visibleWindows is replaced only when
     * something was added or removed, so an unchanged set of windows keeps the same list.
     */
    private static void updateWindows() {
        List<View> views = getVisibleWindows();

        boolean windowsUpdated = false;
        // Hidden entries are not removed here; they are simply left out of the rebuilt list below.
        for (int i = visibleWindows.size() - 1; i >= 0; i--) {
            View window = visibleWindows.get(i).first;
            boolean visible = false;
            for (View view : views) {
                if (view == window) {
                    visible = true;
                    break;
                }
            }
            if (!visible) {
                onWindowViewHidden(visibleWindows.get(i).second);
                windowsUpdated = true;
            }
        }

        List<Pair<View, UserActionWindow>> newWindows = new ArrayList<>();
        for (View view : views) {
            if (!isActivityWindow(view)) {
                continue;
            }
            boolean isNew = true;
            for (Pair<View, UserActionWindow> visibleWindow : visibleWindows) {
                if (visibleWindow.first == view) {
                    newWindows.add(Pair.create(view, visibleWindow.second));
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                newWindows.add(Pair.create(view, onWindowViewShown(view)));
                windowsUpdated = true;
            }
        }
        for (View view : views) {
            if (isActivityWindow(view)) {
                continue;
            }
            boolean isNew = true;
            for (Pair<View, UserActionWindow> visibleWindow : visibleWindows) {
                if (visibleWindow.first == view) {
                    newWindows.add(Pair.create(view, visibleWindow.second));
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                newWindows.add(Pair.create(view, onWindowViewShown(view)));
                windowsUpdated = true;
            }
        }

        if (windowsUpdated) {
            visibleWindows = new ArrayList<>(newWindows);
        }
    }

    /**
     * True only when a Window can be read from the view and that Window's context is an Activity.
     */
    private static boolean isActivityWindow(View view) {
        Window window = getWindow(view);
        if (window != null) {
            return getActivityUserInteractionWindow(window, null, view).getType() == UserActionWindow.ACTIVITY_TYPE;
        }
        return false;
    }

    /**
     * Tries the window's backing source in order: Window, then PopupWindow, then the bare view. It
     * announces the window and attaches the interaction listener to whichever source was found.
     */
    private static UserActionWindow onWindowViewShown(View view) {
        Window window = getWindow(view);
        if (window != null) {
            UserActionWindow userActionWindow = getActivityUserInteractionWindow(window, null, view);
            HookController.onWindowShown(userActionWindow);
            WindowUserInteractionIntercept.setListener(window, userActionWindow);
            return userActionWindow;
        }
        PopupWindow popupWindow = getPopupWindow(view);
        if (popupWindow != null) {
            UserActionWindow userActionWindow = getActivityUserInteractionWindow(null, popupWindow, view);
            HookController.onWindowShown(userActionWindow);
            WindowUserInteractionIntercept.setListener(popupWindow, userActionWindow);
            return userActionWindow;
        }
        //Add window backed only by its view
        UserActionWindow userActionWindow = getActivityUserInteractionWindow(null, null, view);
        HookController.onWindowShown(userActionWindow);
        WindowUserInteractionIntercept.setListener(view, userActionWindow);
        return userActionWindow;
    }

    private static void onWindowViewHidden(UserActionWindow userActionWindow) {
        HookController.onWindowHidden(userActionWindow);
    }

    /**
     * mViews is a List on newer platforms and an array on older ones; any other value yields an
     * empty result. Only views passing isWindowShown are returned.
     */
    private static List<View> getVisibleWindows() {
        List<View> result = new ArrayList<>();
        try {
            Object mViews = null;
            if (windowManagerGlobalViewsField != null) {
                mViews = windowManagerGlobalViewsField.get(windowManagerGlobal);
            } else if (windowManagerImplViewsField != null) {
                mViews = windowManagerImplViewsField.get(windowManagerImpl);
            }
            List<View> viewsList = new ArrayList<>();
            if (mViews instanceof List) {
                viewsList = (List<View>)mViews;
            } else if (mViews instanceof View[]) {
                viewsList = Arrays.asList((View[])mViews);
            }
            for (View view : viewsList) {
                if (isWindowShown(view)) {
                    result.add(view);
                }
            }
        } catch (IllegalAccessException ex) {}
        return result;
    }

    /**
     * A view hosted by an activity counts only while that activity's decor view is also shown, so
     * windows of a backgrounded activity drop out. Views without an activity context depend only
     * on their own visibility.
     */
    private static boolean isWindowShown(View view) {
        if (!view.isShown()) {
            return false;
        } else {
            Activity activity = getActivity(view.getContext());
            return activity == null || activity.getWindow().getDecorView().isShown();
        }
    }

    /**
     * Reads DecorView's mWindow field. Below API 29 it falls back to this$0, the outer-instance
     * field the Java compiler gives inner classes. Views that are not decor views make the field
     * read throw, which yields null.
     */
    private static Window getWindow(View view) {
        try {
            Field field = Class.forName("com.android.internal.policy.DecorView").getDeclaredField("mWindow");
            field.setAccessible(true);
            return (Window)field.get(view);
        }
        catch (Exception e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    Field field = view.getClass().getDeclaredField("this$0");
                    field.setAccessible(true);
                    return (Window)field.get(view);
                }
                catch (Exception ex) {
                }
            }
        }
        return null;
    }

    /**
     * On API 29 and above, the first path goes through the first child of the first child to a
     * list whose mHoverListener is a ListPopupWindow, and reads that object's mPopup. When any
     * step fails, it falls back to a popup from popupWindows whose content view lies inside this
     * root. Below 29 it reads this$0 as a PopupWindow, and a failed read or cast gives null.
     */
    private static PopupWindow getPopupWindow(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // The list inside the popup holds its ListPopupWindow as hover listener
                Object child = ((ViewGroup)view).getChildAt(0);
                View list = ((ViewGroup)child).getChildAt(0);
                Field listOwnerField = list.getClass().getDeclaredField("mHoverListener");
                listOwnerField.setAccessible(true);
                Object listPopupWindow = listOwnerField.get(list);
                Field mPopupField = Class.forName("android.widget.ListPopupWindow").getDeclaredField("mPopup");
                mPopupField.setAccessible(true);
                return (PopupWindow)mPopupField.get(listPopupWindow);
            }
            catch (Exception e) {
                try {
                    //Just find all popups and compare the view
                    for (WeakReference<PopupWindow> popupWindow : popupWindows) {
                        PopupWindow p = popupWindow.get();
                        if (p != null && p.getContentView() != null && isViewChild(view, p.getContentView())) {
                            return p;
                        }
                    }
                }
                catch (Exception ex) {
                }
                return null;
            }
        }

        try {
            Field field = view.getClass().getDeclaredField("this$0");
            field.setAccessible(true);
            return (PopupWindow)field.get(view);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Walks upward from test through its parents until reaching parent. The walk stops with false
     * at a parent that is not a View, such as the view root at the top.
     */
    private static boolean isViewChild(View parent, View test) {
        if (parent == test) {
            return true;
        }
        if (test.getParent() instanceof View) {
            return isViewChild(parent, (View)test.getParent());
        }
        return false;
    }

    /**
     * Forwards every call to the wrapped connection, so the editor receives text unchanged; only
     * composing and committing text report an input first.
     */
    private static class InterceptInputConnection extends InputConnectionWrapper {

        public InterceptInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            onInput();
            return super.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            onInput();
            return super.commitText(text, newCursorPosition);
        }

        /**
         * Passes only the window and false, never the text itself. Input typed while no current
         * window can be found is not reported.
         */
        private void onInput() {
            UserActionWindow currentWindow = GlobalWindowManager.getCurrentWindow();
            if (currentWindow != null) {
                WindowUserInteractionIntercept.onIMEInput(new UserInputAction(currentWindow, false));
            }
        }
    }
}
