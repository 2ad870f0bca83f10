/*
 * Turns objects met at runtime (views, windows, touch and key actions, notifications, menu items,
 * store and purchase objects, exceptions, plain text) into short identifiers and snippets that
 * name them by string-resource or view-id entry names, falling back to anonymized text.
 * getIdentifier and getViewText pick a private overload by runtime type, and the overloads nest: a
 * touch action is named from its widget and its window, a notification action from its
 * notification. String lookups all go through one AppStringResources, and window names are cached
 * per view. The rest answers app, device, process and thread queries from the application object
 * returned by RT.getApplication().
 */
package com.raldavio.runtime.integrations;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.MenuPopupWindow;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.raldavio.api.AppInfo;
import com.raldavio.api.InAppProduct;
import com.raldavio.api.Market;
import com.raldavio.api.MarketReferrer;
import com.raldavio.api.UserActionWidget;
import com.raldavio.api.UserActionWindow;
import com.raldavio.api.UserInputAction;
import com.raldavio.api.UserLaunchAction;
import com.raldavio.api.UserNotification;
import com.raldavio.api.UserNotificationAction;
import com.raldavio.api.UserTouchAction;
import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.hooks.HookContextApiImpl;
import com.raldavio.runtime.network.AnonymizedText;
import com.raldavio.runtime.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Single instance created by init and published through RuntimeHolder; it also carries the hook
 * API it extends.
 */
public class RuntimeImpl extends HookContextApiImpl implements com.raldavio.api.runtime.Runtime {


    /**
     * Stays null until init runs, so get returns null before that.
     */
    private static RuntimeImpl runtime;

    /**
     * Maps a text to the entry name of the string resource it matches, or null, and produces
     * anonymized text. Nearly every naming path asks it first whether a text is a known resource
     * string.
     */
    private AppStringResources stringResources = new AppStringResources();
    /**
     * Cache of computed window names keyed by the window's root view; weak keys let an entry go
     * once its view is collected.
     */
    private Map<View, String> fixedIdentifiers = new WeakHashMap<>();
    private RuntimeDiagnosticsImpl runtimeDiagnostics = new RuntimeDiagnosticsImpl();

    /**
     * Only the first call creates and registers the instance; later calls keep it.
     */
    public static void init() {
        if(runtime == null) {
            runtime = new RuntimeImpl();
            RuntimeHolder.set(runtime);
        }
    }

    public static RuntimeImpl get() {
        return runtime;
    }


    private RuntimeImpl() {
    }

    /**
     * Passes the probe strings straight to the string lookup table, which every later
     * resource-name and anonymization lookup uses.
     */
    public void setProbesStrings(List<String> probesStrings) {
        stringResources.setProbesStrings(probesStrings);
    }

    @Override
    public String getAnonymizedText(CharSequence text) {
        return stringResources.getAnonymousText(text);
    }

    /**
     * The first matching instanceof wins, so the order of the checks decides the name of an object
     * that matches several types. Null gives null. A Thread is named by its raw thread name, a
     * Class gives "class <name>", and any other object gives "Object of class <name>", both
     * through CodeController.getClassName.
     */
    @Override
    public String getIdentifier(Object context) {
        if(context == null) {
            return null;
        }
        if(context instanceof InAppProduct) {
            return asAnonymizedIdentifier((InAppProduct) context);
        } else if(context instanceof Market) {
            return asAnonymizedIdentifier((Market) context);
        } else if(context instanceof MarketReferrer) {
            return asAnonymizedIdentifier((MarketReferrer) context);
        } else if(context instanceof UserNotification) {
            return asAnonymizedIdentifier((UserNotification) context);
        } else if(context instanceof UserNotificationAction) {
            return asAnonymizedIdentifier((UserNotificationAction) context);
        } else if(context instanceof View) {
            return asAnonymizedIdentifier((View) context);
        } else if(context instanceof MenuItem) {
            return asAnonymizedIdentifier((MenuItem) context);
        } else if(context instanceof Activity) {
            return asAnonymizedIdentifier((Activity) context);
        } else if(context instanceof UserLaunchAction) {
            return asAnonymizedIdentifier((UserLaunchAction) context);
        } else if(context instanceof UserActionWidget) {
            return asAnonymizedIdentifier((UserActionWidget) context);
        } else if(context instanceof UserActionWindow) {
            return asAnonymizedIdentifier((UserActionWindow) context);
        } else if(context instanceof UserTouchAction) {
            return asAnonymizedIdentifier((UserTouchAction) context);
        } else if(context instanceof UserInputAction) {
            return asAnonymizedIdentifier((UserInputAction) context);
        } else if(context instanceof CharSequence) {
            return asAnonymizedIdentifier((CharSequence) context);
        } else if(context instanceof Thread) {
            return ((Thread) context).getName();
        } else if(context instanceof Throwable) {
            return asAnonymizedIdentifier((Throwable) context);
        } else if(context instanceof AppInfo) {
            return asAnonymizedIdentifier((AppInfo) context);
        } else if(context instanceof Class) {
            return "class " + CodeController.getClassName((Class)context);
        }
        return "Object of class " + CodeController.getClassName(context.getClass());
    }

    /**
     * Uses the application id as it stands, with no lookup.
     */
    private String asAnonymizedIdentifier(AppInfo context) {
        return context.getApplicationId();
    }

    /**
     * Only dialog windows, widgets, notification actions and activities have a text; any other
     * object, null included, gives null.
     */
    @Override
    public String getViewText(Object context) {
        if(context instanceof UserActionWindow) {
            return asAnonymizedText((UserActionWindow) context);
        } else if(context instanceof UserActionWidget) {
            return asAnonymizedText((UserActionWidget) context);
        } else if(context instanceof UserNotificationAction) {
            return asAnonymizedText((UserNotificationAction) context);
        } else if(context instanceof Activity) {
            return asAnonymizedText((Activity)context);
        }
        return null;
    }


    /**
     * Gives the package name, or null when it has none.
     */
    private String asAnonymizedIdentifier(Market context) {
        if(context.getPackageName() == null) {
            return null;
        }
        return context.getPackageName();
    }

    /**
     * A referrer flagged pcampaignid is named by that word alone. Otherwise source and medium are
     * joined with a slash, so source "newsletter" with medium "email" gives "newsletter/email",
     * and with no medium just "newsletter". With no source the result is null.
     */
    private String asAnonymizedIdentifier(MarketReferrer context) {
        if(context.isPcampaignid()) {
            return "pcampaignid";
        }

        if(context.getSource() == null) {
            return null;
        }
        return context.getSource() + (context.getMedium()!= null ? "/" + context.getMedium() : "");
    }

    private String asAnonymizedIdentifier(InAppProduct context) {
        return context.getProductId();
    }

    /**
     * The reserved names "__CONTENT" and "__DELETE" stand for opening and dismissing the
     * notification. Any other action name is matched against the string resources, giving for
     * example "onClick <entry> in notification:<entry>". A name with no match gives "onClick
     * unknown in ...".
     */
    private String asAnonymizedIdentifier(UserNotificationAction context) {
        if("__CONTENT".equals(context.getName())) {
            return "onOpen " + asAnonymizedIdentifier(context.getNotification());
        } else if ("__DELETE".equals(context.getName())) {
            return "onDelete " + asAnonymizedIdentifier(context.getNotification());
        }
        String name = stringResources.getResourceName(context.getName());
        if(name != null) {
            return "onClick " + name + " in " + asAnonymizedIdentifier(context.getNotification());
        }
        return "onClick unknown in " + asAnonymizedIdentifier(context.getNotification());
    }

    /**
     * Only the first text view that holds a resource string is checked; if that one is clickable
     * the result is null, and no other view is tried.
     */
    private String asAnonymizedText(UserActionWindow context) {
        // dialog windows only
        if(context.getType() == UserActionWindow.DIALOG_TYPE) {
            TextView textView = findTextViewWithResourceText(context.getWindowView());
            if(textView != null && !textView.isClickable()) {
                return getAnonymizedText(textView.getText());
            }
        }
        return null;
    }

    /**
     * A list item view, when present, is searched instead of the widget's own view, so a row's
     * label is used for clicks on that row.
     */
    private String asAnonymizedText(UserActionWidget context) {
        TextView textView = null;
        if(context.getItemView() != null) {
            textView = findTextViewWithResourceText(context.getItemView());
        } else {
            textView = findTextViewWithResourceText(context.getView());
        }
        if(textView != null) {
            return getAnonymizedText(textView.getText());
        }
        return null;
    }

    /**
     * The activity's simple class name serves as its text.
     */
    private String asAnonymizedText(Activity context) {
        return context.getClass().getSimpleName();
    }

    /**
     * Body text wins over the title, and either is used only when it matches a string resource.
     * The action name is put in front only when it matches one too, so an action "Reply" on a
     * notification whose resource-matched text is "New message" gives both snippets joined by a
     * space, each anonymized. With neither text nor title matched, the result is null.
     */
    private String asAnonymizedText(UserNotificationAction context) {
        String actionName = context.getName();
        String actionNameResource = stringResources.getResourceName(actionName);
        String contentText = context.getNotification().getStringExtra(Notification.EXTRA_TEXT);
        String contentTextResource = stringResources.getResourceName(contentText);
        String contentTitle = context.getNotification().getStringExtra(Notification.EXTRA_TITLE);
        String contentTitleResource = stringResources.getResourceName(contentTitle);
        if(contentTextResource != null) {
            if(actionNameResource != null) {
                return getAnonymizedText(actionName) + " " + getAnonymizedText(contentText);
            }
            return getAnonymizedText(contentText);
        } else if(contentTitleResource != null) {
            if(actionNameResource != null) {
                return getAnonymizedText(actionName) + " " + getAnonymizedText(contentTitle);
            }
            return getAnonymizedText(contentTitle);
        }
        return null;
    }

    /**
     * Tried in order: the resource entry of the body text, then of the title. With no match it
     * gives plain "notification".
     */
    private String asAnonymizedIdentifier(UserNotification context) {
        String name = stringResources.getResourceName(context.getStringExtra(Notification.EXTRA_TEXT));
        if(name != null) {
            return "notification:" + name;
        }
        String title = stringResources.getResourceName(context.getStringExtra(Notification.EXTRA_TITLE));
        if(title != null) {
            return "notification:" + title;
        }
        return "notification";
    }

    private String asAnonymizedIdentifier(Activity context) {
        if(context == null) {
            return null;
        }
        return context.getClass().getSimpleName();
    }


    /**
     * Names a launch by the activity that was started, for example "onLaunch MainActivity".
     */
    private String asAnonymizedIdentifier(UserLaunchAction username) {
        return "onLaunch " + asAnonymizedIdentifier(username.getActivity());
    }

    /**
     * With an item view present, the three-argument overload names it as a row of its list;
     * otherwise the widget's view alone is named.
     */
    private String asAnonymizedIdentifier(UserActionWidget context) {
        if(context.getItemView() != null) {
            return asAnonymizedIdentifier(context.getView(), context.getItemPosition(), context.getItemView());
        }
        return asAnonymizedIdentifier(context.getView());
    }

    private String asAnonymizedIdentifier(UserActionWindow context) {
        // The first identifier computed for a window view is cached for that view while it lives,
        // so the name stays the same even when the dialog's text later changes. A null result is
        // stored as well, but because get returns null for it, the name is simply recomputed on
        // the next call.
        String savedValue = fixedIdentifiers.get(context.getWindowView());
        if(savedValue != null) {
            return savedValue;
        }

        String computedValue = asAnonymizedIdentifier0(context);
        fixedIdentifiers.put(context.getWindowView(), computedValue);
        return computedValue;
    }

    /**
     * Java switch matches case labels whatever their order, so the default branch, though written
     * first, handles only the types not listed (overlay windows). An overlay added by a Service is
     * prefixed with that service's simple class name.
     */
    private String asAnonymizedIdentifier0(UserActionWindow context) {
        switch (context.getType()) {
            case UserActionWindow.ACTIVITY_TYPE:
                return asAnonymizedIdentifier(context.getActivity());
            default: // overlay
                if(context.getContext() instanceof  Service) {
                    return context.getContext().getClass().getSimpleName() + ":overlay_window";
                }
                return "overlay_window";
            // A dialog is named after its activity plus the entry of its first non-clickable
            // resource text, for example "MainActivity:<entry>", or "MainActivity:dialog"
            // otherwise.
            case UserActionWindow.DIALOG_TYPE:
                TextView textView = findTextViewWithResourceText(context.getWindowView());
                if(textView != null && !textView.isClickable()) {
                    String name = stringResources.getResourceName(textView.getText());
                    if(name != null) {
                        return asAnonymizedIdentifier(context.getActivity()) + ":" + name;
                    }
                }
                return asAnonymizedIdentifier(context.getActivity()) + ":dialog";
            // Popups are told apart by scanning their view tree for known classes and tags, in the
            // order written, and the first hit wins. Each probe has its own catch, because
            // Class.forName throws when a class is absent and a library class that is missing at
            // runtime fails when it is referenced. A probe that throws is then simply passed over.
            case UserActionWindow.POPUP_TYPE:
                View view = context.getWindowView();
                try {
                    if (findViewByClass(view, Class.forName("android.widget.ListPopupWindow$DropDownListView")) != null) {
                        return asAnonymizedIdentifier(context.getActivity()) + ":menu";
                    }
                } catch (Throwable err) {
                    // ignore
                }
                try {
                    if (findViewByClass(view, Class.forName("android.widget.MenuPopupWindow$MenuDropDownListView")) != null) {
                        return asAnonymizedIdentifier(context.getActivity()) + ":menu";
                    }
                } catch (Throwable err) {
                    // ignore
                }
                try {
                    if (findViewByClass(view, MenuPopupWindow.MenuDropDownListView.class) != null) {
                        return asAnonymizedIdentifier(context.getActivity()) + ":menu";
                    }
                } catch (Throwable err) {
                    // ignore
                }
                try {
                    if (findViewByClass(view, androidx.appcompat.widget.MenuPopupWindow.MenuDropDownListView.class) != null) {
                        return asAnonymizedIdentifier(context.getActivity()) + ":menu";
                    }
                } catch (Throwable err) {
                    // ignore
                }
                try {
                    // A view whose tag equals "floating_toolbar" marks the text selection toolbar.
                    if (findViewByTag(view, "floating_toolbar") != null) {
                        return asAnonymizedIdentifier(context.getActivity()) + ":floating_toolbar";
                    }
                } catch (Throwable err) {
                    // ignore
                }
                try {
                    // The framework's text cursor and selection handles are inner classes of
                    // android.widget.Editor, so they are looked up by name.
                    if (findViewByClass(view, Class.forName("android.widget.Editor$InsertionHandleView")) != null
                            || findViewByClass(view, Class.forName("android.widget.Editor$SelectionHandleView")) != null) {
                        return asAnonymizedIdentifier(context.getActivity()) + ":editor_handle";
                    }
                } catch (Throwable err) {
                    // ignore
                }
                // Any popup that matches none of the probes above falls back to
                // "<activity>:popup".
                return asAnonymizedIdentifier(context.getActivity()) + ":popup";
            // A toast is not tied to an activity, so its name has no activity prefix:
            // "toast:<entry>" or plain "toast".
            case UserActionWindow.TOAST_TYPE:
                TextView textView2 = findTextViewWithResourceText(context.getWindowView());
                if(textView2 != null && !textView2.isClickable()) {
                    String name = stringResources.getResourceName(textView2.getText());
                    if(name != null) {
                        return "toast:" + name;
                    }
                }
                return "toast";
        }
    }

    /**
     * Depth-first search in child order that tests the root first. It returns the first view that
     * is an instance of the class, or null.
     */
    private <V extends View> V findViewByClass(View view, Class<?> viewClass) {
        if(viewClass.isInstance(view)) {
            return (V) view;
        }
        if(view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for(int i = 0; i < group.getChildCount(); i++) {
                V value = findViewByClass(group.getChildAt(i), viewClass);
                if(value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first walk, matching by equals on the wanted tag, so views with a null tag never
     * match. The wanted tag must not be null.
     */
    private <V extends View> V findViewByTag(View view, Object viewTag) {
        if(viewTag.equals(view.getTag())) {
            return (V) view;
        }
        if(view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for(int i = 0; i < group.getChildCount(); i++) {
                V value = findViewByTag(group.getChildAt(i), viewTag);
                if(value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Back key presses and other key input are told apart, and both are named by the window they
     * hit.
     */
    private String asAnonymizedIdentifier(UserInputAction context) {
        if(context.isBackKey()) {
            return "onBack in " + asAnonymizedIdentifier(context.getWindow());
        }
        return "onInput in " + asAnonymizedIdentifier(context.getWindow());
    }

    /**
     * Widget-based kinds name the widget, and gesture kinds (tap, long tap, swipe) name the third
     * of the window where the touch began; a swipe adds its direction after an underscore. An
     * unknown kind gives null.
     */
    private String asAnonymizedIdentifier(UserTouchAction context) {
        switch (context.getKind()) {
            case UserTouchAction.CLICK_KIND: return "onClick " + asAnonymizedIdentifier(context.getWidget())
                + " in " + asAnonymizedIdentifier(context.getWindow());
            case UserTouchAction.ITEM_CLICK_KIND: return "onItemClick " + asAnonymizedIdentifier(context.getWidget())
                + " in " + asAnonymizedIdentifier(context.getWindow());
            case UserTouchAction.MENU_ITEM_SELECT_KIND: return "onMenuItemSelected " + asAnonymizedIdentifier(context.getWidget())
                + " in " + asAnonymizedIdentifier(context.getWindow());
            case UserTouchAction.LONG_PRESS_KIND: return "onLongPress " + asAnonymizedIdentifier(context.getWidget())
                    + " in " + asAnonymizedIdentifier(context.getWindow());
            case UserTouchAction.ITEM_LONG_PRESS_KIND: return "onItemLongPress " + asAnonymizedIdentifier(context.getWidget())
                + " in " + asAnonymizedIdentifier(context.getWindow());
            case UserTouchAction.LONG_TAP_KIND: return "onLongTap " + gravityToString(getLocationGravity(context)) + " in " + asAnonymizedIdentifier(context.getWindow());
            case UserTouchAction.SWIPE_KIND: return "onSwipe " + gravityToString(getLocationGravity(context)) + "_" + moveGravityToString(getMoveGravity(context)) + " in " + asAnonymizedIdentifier(context.getWindow());
            case UserTouchAction.TAP_KIND: return "onTap " + gravityToString(getLocationGravity(context)) + " in " + asAnonymizedIdentifier(context.getWindow());
        }
        return null;
    }

    /**
     * Each axis gets a direction only when its move is at least half the other axis's move;
     * otherwise that axis counts as centered. Example: a move from (100,300) to (500,320) has dx
     * 400 and dy 20; 20 < 200 makes the vertical centered and x rising gives RIGHT, which
     * moveGravityToString turns into "right". A touch that did not move gives NO_GRAVITY.
     */
    private static int getMoveGravity(UserTouchAction context) {
        int dx = Math.abs(context.getX1() - context.getX2());
        int dy = Math.abs(context.getY1() - context.getY2());

        if(dx == 0 && dy == 0) {
            return Gravity.NO_GRAVITY;
        }

        int result = 0;
        if(dx < dy / 2) {
            result |= Gravity.CENTER_HORIZONTAL;
        } else if(context.getX1() > context.getX2()) {
            result |= Gravity.LEFT;
        } else {
            result |= Gravity.RIGHT;
        }

        if(dy < dx / 2) {
            result |= Gravity.CENTER_VERTICAL;
        } else if(context.getY1() > context.getY2()) {
            result |= Gravity.TOP;
        } else {
            result |= Gravity.BOTTOM;
        }

        return result;
    }

    /**
     * Splits the window into thirds on each axis by integer division, using the start point.
     * Example: in a 900x1800 window, a touch at (400,100) has 300 <= 400 < 600, so it is centered
     * horizontally, and 100 < 600 puts it at the top, giving TOP|CENTER_HORIZONTAL. A start
     * outside the window gives NO_GRAVITY.
     */
    private static int getLocationGravity(UserTouchAction context) {
        int result = 0;
        if(context.getX1() < 0 || context.getY1() < 0 || context.getX1() >= context.getWindow().getWidth() || context.getY1() >= context.getWindow().getHeight()) {
            return Gravity.NO_GRAVITY;
        }
        if(context.getX1() >= 0 && context.getX1() < context.getWindow().getWidth() / 3) {
            result |= Gravity.LEFT;
        } else if(context.getX1() >= context.getWindow().getWidth() / 3 && context.getX1() < (context.getWindow().getWidth() * 2 / 3)) {
            result |= Gravity.CENTER_HORIZONTAL;
        } else if(context.getX1() >= (context.getWindow().getWidth() * 2 /3) && context.getX1() < context.getWindow().getWidth()) {
            result |= Gravity.RIGHT;
        }

        if(context.getY1() >= 0 && context.getY1() < context.getWindow().getHeight() / 3) {
            result |= Gravity.TOP;
        } else if(context.getY1() >= context.getWindow().getHeight() / 3 && context.getY1() < (context.getWindow().getHeight() * 2 / 3)) {
            result |= Gravity.CENTER_VERTICAL;
        } else if(context.getY1() >= (context.getWindow().getHeight() * 2 / 3) && context.getY1() < context.getWindow().getHeight()) {
            result |= Gravity.BOTTOM;
        }

        return result;
    }

    /**
     * Shift binds tighter than &, so each test masks one pull bit of an axis: the before bit marks
     * top or left, the after bit marks bottom or right, and neither means center. TOP|LEFT gives
     * "top|left", full center gives "center", and NO_GRAVITY gives "outside".
     */
    private String gravityToString(int gravity) {
        if(gravity == (Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL)) {
            return "center";
        }
        String result = "";
        if(gravity == Gravity.NO_GRAVITY) {
            return "outside";
        } else if((gravity & Gravity.AXIS_PULL_BEFORE << Gravity.AXIS_Y_SHIFT) != 0) {
            result += "top|";
        } else if((gravity & Gravity.AXIS_PULL_AFTER << Gravity.AXIS_Y_SHIFT) != 0) {
            result += "bottom|";
        } else {
            result += "center|";
        }

        if((gravity & Gravity.AXIS_PULL_BEFORE) != 0) {
            result += "left";
        } else if((gravity & Gravity.AXIS_PULL_AFTER) != 0) {
            result += "right";
        } else {
            result += "center";
        }
        return result;
    }

    /**
     * Reads the same bits as gravityToString but gives move words, leaving out a centered axis:
     * TOP|RIGHT gives "up|right", CENTER_VERTICAL|LEFT gives "left". No movement or a fully
     * centered move gives an empty string, so the swipe name then ends in a bare underscore.
     */
    private String moveGravityToString(int gravity) {
        String result = "";
        if(gravity == (Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL) || gravity == Gravity.NO_GRAVITY) {
            return result;
        }
        if((gravity & Gravity.AXIS_PULL_BEFORE << Gravity.AXIS_Y_SHIFT) != 0) {
            result += "up";
        } else if((gravity & Gravity.AXIS_PULL_AFTER << Gravity.AXIS_Y_SHIFT) != 0) {
            result += "down";
        }
        if ((gravity & Gravity.AXIS_PULL_BEFORE) != 0) {
            result += result.length() > 0 ? "|left"  : "left";
        } else if((gravity & Gravity.AXIS_PULL_AFTER) != 0){
            result += result.length() > 0 ? "|right" : "right";
        }
        return result;
    }

    /**
     * A menu item id with a resource entry is used as is; otherwise the title is named like any
     * text.
     */
    private String asAnonymizedIdentifier(MenuItem context) {
        if(hasResourceName(context.getItemId())) {
            return getResourceEntryName(context.getItemId());
        }
        return asAnonymizedIdentifier(context.getTitle());
    }

    /**
     * Names a list row. Order of preference: the parent id plus the row's resource text, then the
     * parent id plus the row's own meaningful id, then the parent id plus the position. Example:
     * an unlabelled row 3 in a list with a meaningful id gives "<list entry>:3". The parent prefix
     * is dropped when the parent id is generic. In the last case it stays, and is "unknown" when
     * the parent has no id.
     */
    private String asAnonymizedIdentifier(View parent, int pos, View item) {
        int parentId = parent.getId();
        int viewId = item.getId();

        TextView textView = findTextViewWithResourceText(item);
        if(textView != null) {
            if(isMeaningLessViewId(parentId)) {
                return asAnonymizedIdentifier(textView.getText());
            }
            return getResourceEntryName(parentId) + ":" + asAnonymizedIdentifier(textView.getText());
        }

        if(!isMeaningLessViewId(viewId)) {
            if(isMeaningLessViewId(parentId)) {
                return getResourceEntryName(viewId);
            }
            return getResourceEntryName(parentId) + ":" + getResourceEntryName(viewId);
        }

        return getResourceEntryName(parentId) + ":" + pos;
    }

    /**
     * The variable named parentId holds this view's own id. Order of preference: resource text
     * found in the view or its children, a meaningful id, a content description that matches a
     * resource string. The last fallback is the entry name of the id, which may be a generic
     * framework name or "unknown".
     */
    private String asAnonymizedIdentifier(View context) {
        int parentId = context.getId();
        TextView textView = findTextViewWithResourceText(context);
        if(textView != null) {
            return asAnonymizedIdentifier(textView.getText());
        }

        if(!isMeaningLessViewId(parentId)) {
            return getResourceEntryName(parentId);
        }

        String name = stringResources.getResourceName(context.getContentDescription());
        if(name != null) {
            return name;
        }

        return getResourceEntryName(parentId);
    }

    /**
     * Depth-first and pre-order. A view counts only if it is a shown, non-editable TextView whose
     * text matches a string resource. Lists, pagers, drawers and AdapterViews are not entered, so
     * a container is not named after text in one of its children.
     */
    private TextView findTextViewWithResourceText(View view) {
        if(isTextView(view)) {
            TextView textView = (TextView)view;
            if(stringResources.getResourceName(textView.getText()) != null) {
                return textView;
            }
        }
        if(view instanceof ViewGroup) {
            if(!isContainerView(view)) {
                ViewGroup group = (ViewGroup) view;
                for (int childIndex = 0; childIndex < group.getChildCount(); childIndex++) {
                    TextView childText = findTextViewWithResourceText(group.getChildAt(childIndex));
                    if (childText != null) {
                        return childText;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each check sits in its own catch because the support and androidx libraries may be absent at
     * runtime, and an instanceof against a missing class throws. Any AdapterView counts as well.
     */
    private boolean isContainerView(View view) {
        try {
            if (view instanceof android.support.v7.widget.RecyclerView) {
                return true;
            }
        } catch (Throwable err) {
            // ignore
        }
        try {
            if (view instanceof android.support.v4.view.ViewPager) {
                return true;
            }
        } catch (Throwable err) {
            // ignore
        }
        try {
            if (view instanceof android.support.v4.widget.DrawerLayout) {
                return true;
            }
        } catch (Throwable err) {
            // ignore
        }
        try {
            if ((Object) view instanceof androidx.recyclerview.widget.RecyclerView) {
                return true;
            }
        } catch (Throwable err) {
            // ignore
        }
        try {
            if ((Object) view instanceof androidx.viewpager.widget.ViewPager) {
                return true;
            }
        } catch (Throwable err) {
            // ignore
        }
        try {
            if ((Object) view instanceof androidx.drawerlayout.widget.DrawerLayout) {
                return true;
            }
        } catch (Throwable err) {
            // ignore
        }
        return view instanceof AdapterView;
    }

    /**
     * EditText is left out, so text the user typed is never used as a label, and hidden views are
     * skipped.
     */
    private boolean isTextView(View v) {
        return (v instanceof TextView &&
                !(v instanceof EditText)) &&
                v.isShown();
    }

    /**
     * Generic ids are treated as carrying no meaning: NO_ID, the framework list, title, text and
     * dialog button ids, and one further fixed numeric id. So is any id for which no resource
     * entry name can be found.
     */
    private boolean isMeaningLessViewId(int viewId) {
        if(viewId == View.NO_ID) {
            return true;
        } else if(viewId == android.R.id.list) {
            return true;
        } else if(viewId == android.R.id.title) {
            return true;
        } else if(viewId == android.R.id.text1) {
            return true;
        } else if(viewId == android.R.id.text2) {
            return true;
        } else if(viewId == android.R.id.button1) {
            return true;
        } else if(viewId == android.R.id.button2) {
            return true;
        } else if(viewId == android.R.id.button3) {
            return true;
        } else if(viewId == 16909275) {
            return true;
        }
        return !hasResourceName(viewId);
    }

    /**
     * The loop body returns at once, so it acts as a recursive step down to the innermost cause,
     * and only that cause is named. Its class name is followed by the first frame that
     * CodeController.isUserClass accepts, else by the top frame, for example
     * "java.lang.IllegalStateException in com.example.MainActivity.onCreate". An empty stack trace
     * gives the class name alone.
     */
    private static String asAnonymizedIdentifier(Throwable throwable) {
        while(throwable.getCause() != null) { // exception can be wrapped
            return asAnonymizedIdentifier(throwable.getCause());
        }
        String name = throwable.getClass().getName();
        if (throwable.getStackTrace() != null && throwable.getStackTrace().length > 0) {
            for (StackTraceElement element : throwable.getStackTrace()) {
                if (CodeController.isUserClass(element.getClassName())) {
                    return name + " in " + element.getClassName() + "." + element.getMethodName();
                }
            }
            StackTraceElement line = throwable.getStackTrace()[0];
            return name + " in " + line.getClassName() + "." + line.getMethodName();
        }
        return name;
    }

    /**
     * A text that matches a string resource is named by that entry; any other text is passed
     * through AnonymizedText.anonymize.
     */
    private String asAnonymizedIdentifier(CharSequence context) {
        String name = stringResources.getResourceName(context);
        if(name != null) {
            return name;
        }
        return AnonymizedText.anonymize(context);
    }

    /**
     * NO_ID and ids the app resources can't resolve both give "unknown", so the result is never
     * null and can be put into names directly.
     */
    @Override
    public String getResourceEntryName(int id) {
        if(id == View.NO_ID) {
            return "unknown";
        }
        try {
            return RT.getApplication().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException err) {
            return "unknown";
        }
    }

    /**
     * Checks that a name exists by attempting the lookup and treating NotFoundException as absent.
     */
    private boolean hasResourceName(int resourceId) {
        if(resourceId == View.NO_ID) {
            return false;
        }
        try {
            RT.getApplication().getResources().getResourceEntryName(resourceId);
            return true;
        } catch (Resources.NotFoundException err) {
            return false;
        }
    }

    @Override
    public String getAppName() {
        ApplicationInfo applicationInfo = RT.getApplication().getApplicationInfo();
        // labelRes is 0 when the label was given as a literal rather than as a string resource, or
        // not at all; then the package name stands for it.
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? (applicationInfo.nonLocalizedLabel != null ? applicationInfo.nonLocalizedLabel.toString()
                : applicationInfo.packageName) : RT.getApplication().getString(stringId);
    }

    @Override
    public String getBuildVariantName() {
        return RT.getBuildVariantName();
    }

    @Override
    public String getAppId() {
        return RT.getApplication().getPackageName();
    }

    /**
     * Reads the version name of the app's own package; null if the lookup fails.
     */
    @Override
    public String getAppVersionName() {
        try {
            PackageInfo info = RT.getApplication().getPackageManager().getPackageInfo(RT.getApplication().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException err) {
            return null;
        }
    }

    /**
     * Reads the own package's versionCode field; 0 if the lookup fails.
     */
    @Override
    public int getAppVersionCode() {
        try {
            PackageInfo info = RT.getApplication().getPackageManager().getPackageInfo(RT.getApplication().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException err) {
            return 0;
        }
    }

    /**
     * Sizes are put in portrait order whatever the current rotation, taller side first. Example: a
     * 1920x1080 landscape screen with density 3.0 gives "1920x1080/3.0", the same as in portrait.
     */
    @Override
    public String getDisplayMetricsText() {
        Rect rect = ScreenUtil.getScreenRect();
        int width = rect.width();
        int height = rect.height();
        if(width > height) {
            int temp = width;
            width = height;
            height = temp;
        }
        DisplayMetrics metrics = RT.getApplication().getResources().getDisplayMetrics();
        return "" + height + "x" + width + "/" + metrics.density;
    }

    /**
     * True only when the system lists the watch feature among its available features; a null list
     * gives false.
     */
    @Override
    public boolean isWatchDevice() {
        PackageManager packageManager = RT.getApplication().getPackageManager();
        FeatureInfo[] features = packageManager.getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo info : features) {
                if ( PackageManager.FEATURE_WATCH.equals( info.name )) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * MemoryInfo.totalMem exists from API 16 (JELLY_BEAN) on, so older versions report 0.
     */
    @Override
    public long getDeviceTotalMemory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) RT.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            return mi.totalMem;
        } else {
            return 0;
        }
    }

    /**
     * Keeps only android.hardware.* features and drops the prefix, or the longer sensor prefix.
     * Example: "android.hardware.sensor.gyroscope" and "android.hardware.camera" give "camera
     * gyroscope ", sorted and each followed by a space. No feature list gives an empty string.
     */
    @Override
    public String getDeviceFeatureText() {
        PackageManager packageManager = RT.getApplication().getPackageManager();
        FeatureInfo[] features = packageManager.getSystemAvailableFeatures();
        String featureText = "";
        if (features != null) {
            List<String> featureList = new ArrayList<String>();
            for (FeatureInfo info : features) {
                String name = info.name;
                if(name != null && name.startsWith("android.hardware.")) {
                    if(name.startsWith("android.hardware.sensor.")) {
                        featureList.add(name.substring("android.hardware.sensor.".length()));
                    } else {
                        featureList.add(name.substring("android.hardware.".length()));
                    }
                }
            }
            Collections.sort(featureList);
            for(String name : featureList) {
                featureText += name + " ";
            }
        }
        return featureText;
    }

    /**
     * Last update time of the own package in milliseconds; 0 if the lookup fails.
     */
    @Override
    public long getLastUpdateTime() {
        try {
            PackageInfo info = RT.getApplication().getPackageManager().getPackageInfo(RT.getApplication().getPackageName(), 0);
            return info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException err) {
            return 0;
        }
    }

    /**
     * The times are equal only until the first update. If both lookups fail they are both 0 and
     * this gives false.
     */
    @Override
    public boolean hasBeenUpdated() {
        return getInstallTime() != getLastUpdateTime();
    }

    /**
     * First install time of the own package in milliseconds; 0 if the lookup fails.
     */
    @Override
    public long getInstallTime() {
        try {
            PackageInfo info = RT.getApplication().getPackageManager().getPackageInfo(RT.getApplication().getPackageName(), 0);
            return info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException err) {
            return 0;
        }
    }

    /**
     * If the install time lookup fails it returns 0, and this then yields the whole current epoch
     * time.
     */
    @Override
    public long getTimeSinceInstall() {
        return System.currentTimeMillis() - getInstallTime();
    }

    /**
     * On Android a secondary process's name has a ":suffix", so a name without a colon marks the
     * main process. When the process list is null or has no entry for this pid, the answer
     * defaults to true.
     */
    @Override
    public boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) RT.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        if(infos == null) {
            return true;
        }
        for(ActivityManager.RunningAppProcessInfo info : infos) {
            if(info.pid == pid) {
                return !info.processName.contains(":");
            }
        }
        return true;
    }

    /**
     * Gives the text after the last colon of this process's name, for example "sync" for
     * "<package>:sync". It gives an empty string for the main process, or when this process isn't
     * found.
     */
    @Override
    public String getProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) RT.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        if(infos != null) {
            for(ActivityManager.RunningAppProcessInfo info : infos) {
                if(info.pid == pid) {
                    if(info.processName.lastIndexOf(':') == -1) {
                        return "";
                    }
                    return info.processName.substring(info.processName.lastIndexOf(':') + 1);
                }
            }
        }
        return "";
    }

    /**
     * Compares the calling thread with the main looper's thread.
     */
    @Override
    public boolean isMainThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    @Override
    public int getIMEHeight() {
        // Returns the keyboard height last stored in WindowUserInteractionIntercept's static
        // field.
        return WindowUserInteractionIntercept.IMEHeight;
    }

    /**
     * Returns the exception holding the chosen frame together with that frame, or null when no
     * usable frame exists in the whole cause chain.
     */
    public Pair<Throwable, StackTraceElement> getExceptionRootLocation(Throwable throwable) {
        // prefer a frame in a user class, otherwise take any frame
        Pair<Throwable, StackTraceElement> result = getExceptionRootLocation(throwable, true);
        if(result != null) {
            return result;
        }
        return getExceptionRootLocation(throwable, false);
    }

    /**
     * Causes are searched first, each through the public two-pass method, so the deepest cause
     * with any usable frame wins, even over a user frame higher up. Example: a RuntimeException
     * with a user frame that wraps an IOException with only library frames yields the IOException
     * and its first library frame. Frames whose method name contains '$' are skipped in both
     * passes.
     */
    private Pair<Throwable, StackTraceElement> getExceptionRootLocation(Throwable throwable, boolean ignoreClass) {
        if (throwable.getCause() != null) {
            Pair<Throwable, StackTraceElement> result = getExceptionRootLocation(throwable.getCause());
            if(result != null) {
                return result;
            }
        }

        if (throwable.getStackTrace() == null || throwable.getStackTrace().length <= 0) {
            return null;
        }

        for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
            // ignore VM dynamic generated classes
            if(stackTraceElement.getMethodName().contains("$")) {
                continue;
            }

            // In the second pass any frame left after that filter is taken; in the first pass only
            // frames that CodeController.isUserClass accepts.
            if(!ignoreClass) {
                return Pair.<Throwable, StackTraceElement>create(throwable, stackTraceElement);
            }

            if (CodeController.isUserClass(stackTraceElement.getClassName())) {
                return Pair.<Throwable, StackTraceElement>create(throwable, stackTraceElement);
            }
        }

        return null;
    }

    /**
     * Returns the one diagnostics object created with this runtime, shared by all callers.
     */
    @Override
    public RuntimeDiagnosticsImpl getRuntimeDiagnostics() {
        return runtimeDiagnostics;
    }
}
