/*
 * Dispatches runtime events (market, install and update, other-app, crash, notification, activity
 * lifecycle, window, touch, input, in-app product, and instrumented method enter or throw) to
 * registered Hook objects, and sends each resulting EventData to ServerOut. activateHook and
 * deactivateHook file hooks into the shared Hooks registry under hooksLock. Hooks are keyed by
 * event kind, by method hash for method hooks, and by item id for view and menu hooks. The on*
 * entry points iterate a copy of the matching list and hand each hook to invokeHook, which runs
 * the hook's closure through RuntimeImpl with a thread-local reentrancy flag set. While a first
 * run is in progress, FirstRun records which kinds of events have already happened, and
 * getRecordingStartTime uses that record to choose a hook's recording start.
 */
package com.raldavio.runtime.hooks;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.raldavio.api.AppInfo;
import com.raldavio.api.InAppProduct;
import com.raldavio.api.Market;
import com.raldavio.api.MarketReferrer;
import com.raldavio.api.UserActionWindow;
import com.raldavio.api.UserInputAction;
import com.raldavio.api.UserLaunchAction;
import com.raldavio.api.UserNotification;
import com.raldavio.api.UserNotificationAction;
import com.raldavio.api.UserTouchAction;
import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.eventdata.EventData;
import com.raldavio.runtime.integrations.CodeController;
import com.raldavio.runtime.integrations.RuntimeImpl;
import com.raldavio.runtime.network.ServerOut;
import com.raldavio.runtime.probes.Event;
import com.raldavio.runtime.probes.ProbesController;
import com.raldavio.runtime.state.ProcessState;
import com.raldavio.runtime.util.RuntimeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state is static, so there is one registry and one first-run record for each class loader
 * that loads this class.
 */
public class HookController {
  /**
   * Set only by init. While it is still false, onClassInit records class hashes whatever the
   * first-run flag says, so classes initialized before init are captured too.
   */
  private static boolean isInitialized;
  /**
   * A per-thread flag that is set only while invokeHook runs a closure. onEnter and onThrow read
   * it through isInsideInvokeHook and return early, so instrumented code that a closure calls does
   * not recurse into hooks. Because it is a ThreadLocal, a closure running on one thread does not
   * mute hooks on other threads.
   */
  private static ThreadLocal<Boolean> insideInvoke = new ThreadLocal<>();
  /**
   * Guards every read of the hooks reference in getHooks and every change to the registry in
   * activateHook and deactivateHook.
   */
  private static Object hooksLock = new Object();
  /**
   * The single registry. This class never reassigns the field; activateHook and deactivateHook
   * only change the lists and maps inside it.
   */
  private static Hooks hooks = new Hooks();

  /**
   * Records what has happened during a first run. The entry points fill it only while isFirstRun
   * is true, and getRecordingStartTime reads it to decide whether a hook's recording should reach
   * back to firstRunTime.
   */
  private static class FirstRun {
    public static boolean isFirstRun;
    /**
     * Wall-clock milliseconds captured by init. onInAppProductPurchase counts a purchase as a
     * first-run purchase only when the purchase time is later than this value.
     */
    public static long firstRunTime;

    /**
     * Each flag becomes true the first time its event arrives during a first run, and this class
     * never resets it. While a flag is still false, getRecordingStartTime returns firstRunTime for
     * hooks of that kind.
     */
    public static boolean hasTouched;
    public static boolean hasInput;
    public static boolean hasCrashed;
    public static boolean hasInAppProductPurchase;
    public static boolean hasInAppProductImpression;
    public static boolean notificationShown;
    public static boolean notificationClicked;

    /**
     * Maps a view id or menu item id to the activity classes in which it was seen during a first
     * run. For example, a click on view id 7 in activity A stores 7 -> {A}. A click hook for id 7
     * bound to A then starts at lastRunTime, while a hook for id 7 bound to B starts at
     * firstRunTime.
     */
    public static Map<Integer, Set<Class>> onClickIds = new HashMap<>();
    public static Map<Integer, Set<Class>> onLongPressIds = new HashMap<>();
    public static Map<Integer, Set<Class>> onItemClickIds = new HashMap<>();
    public static Map<Integer, Set<Class>> onItemLongPressIds = new HashMap<>();
    public static Map<Integer, Set<Class>> onMenuItemSelectedIds = new HashMap<>();
    /**
     * Class hashes passed to onClassInit during a first run or before init. A HashSet, so repeated
     * initialization of the same class adds nothing.
     */
    public static Set<Long> onClassInitContainers = new HashSet<>();
    /**
     * Snapshot of onClassInitContainers taken by beginHookDefinitionAfterFirstLoad. Method hooks
     * whose container hash appears in it are treated as already loaded when their recording start
     * is chosen.
     */
    public static Set<Long> onClassInitContainersBeforeDefine = new HashSet<>();
  }

  /**
   * Registry of active hooks, grouped by event kind. The lists and maps have no locking of their
   * own: writers hold hooksLock. The entry points iterate a fresh ArrayList copy, so a closure
   * that activates or deactivates hooks on the same thread does not disturb the loop in progress
   * with a ConcurrentModificationException.
   */
  public static class Hooks {
    public List<Hook> onOptInHooks = new ArrayList<>();

    public List<Hook> onMarketImpressionHooks = new ArrayList<>();
    public List<Hook> onMarketClickHooks = new ArrayList<>();

    public List<Hook> onInstallHooks = new ArrayList<>();
    public List<Hook> onUpdateHooks = new ArrayList<>();
    public ArrayList<Hook> onOtherAppImpressionHooks = new ArrayList<>();
    public ArrayList<Hook> onOtherAppInstallHooks = new ArrayList<>();
    public ArrayList<Hook> onOtherAppUninstallHooks = new ArrayList<>();

    public List<Hook> onInAppProductPurchaseHooks = new ArrayList<>();
    public List<Hook> onInAppProductImpressionHooks = new ArrayList<>();

    public List<Hook> onApplicationCreateHooks = new ArrayList<>();
    public List<Hook> onActivityCreateHooks = new ArrayList<>();
    public List<Hook> onActivityStartHooks = new ArrayList<>();
    public List<Hook> onActivityStopHooks = new ArrayList<>();
    public List<Hook> onCrashHooks = new ArrayList<>();

    /**
     * Keyed by the method hash taken from the hook. onEnter and onThrow look up the identifier
     * passed by instrumented code in these maps. An entry is removed when its list becomes empty,
     * and that is also when CodeController is told to switch that method off.
     */
    public Map<Long, List<Hook>> onEnterMethodHooks = new HashMap<>();
    public Map<Long, List<Hook>> onExceptionMethodHooks = new HashMap<>();

    public List<Hook> onLaunchHooks = new ArrayList<>();

    public List<Hook> onWindowShownHooks = new ArrayList<>();
    public List<Hook> onWindowHiddenHooks = new ArrayList<>();
    public List<Hook> onNotificationShownHooks = new ArrayList<>();
    public List<Hook> onNotificationClickHooks = new ArrayList<>();

    public List<Hook> onTouchHooks = new ArrayList<>();
    public List<Hook> onInputHooks = new ArrayList<>();

    /**
     * Keyed by the hook's item id. Click and long-press hooks match View.getId(), item hooks match
     * the list view's id, and menu hooks match MenuItem.getItemId().
     */
    public Map<Integer, List<Hook>> onClickIdHooks = new HashMap<>();
    public Map<Integer, List<Hook>> onLongPressIdHooks = new HashMap<>();
    public Map<Integer, List<Hook>> onItemClickIdHooks = new HashMap<>();
    public Map<Integer, List<Hook>> onItemLongPressIdHooks = new HashMap<>();
    public Map<Integer, List<Hook>> onMenuItemSelectedIdHooks = new HashMap<>();
  }

  /**
   * Must run before events arrive for the first-run record to be meaningful. It fixes
   * firstRunTime, and setting isInitialized stops onClassInit from recording classes when
   * isFirstRun is false.
   */
  public static void init(boolean isFirstRun) {
    isInitialized = true;
    FirstRun.isFirstRun = isFirstRun;
    FirstRun.firstRunTime = currentTime();
  }

  /**
   * Fires only the hooks that ProcessState approves for their event name. Each event is stamped
   * with installTime rather than the current time.
   */
  public static void onMarketImpression(long installTime, MarketReferrer referrer) {
    for (Hook onMarketImpressionHook : new ArrayList<>(getHooks().onMarketImpressionHooks)) {
      if (ProcessState.fireOnMarketImpressionHookForEvent(onMarketImpressionHook.getEventName())) {
        invokeHook(installTime, onMarketImpressionHook, referrer);
      }
    }
  }

  /**
   * Uses the same gate-and-stamp pattern as onMarketImpression, passing the Market to each
   * approved hook.
   */
  public static void onMarketClick(long installTime, Market market) {
    for (Hook onMarketClickHook : new ArrayList<>(getHooks().onMarketClickHooks)) {
      if (ProcessState.fireOnMarketClickHookForEvent(onMarketClickHook.getEventName())) {
        invokeHook(installTime, onMarketClickHook, market);
      }
    }
  }

  /**
   * Marks the crash before running hooks, so getRecordingStartTime already sees hasCrashed. All
   * crash hooks share one timestamp and none of them is gated by ProcessState.
   */
  public static void onUncaughtException(Thread t, Throwable e) {
    if (FirstRun.isFirstRun) {
      FirstRun.hasCrashed = true;
    }

    long timeStamp = currentTime();
    for (Hook onCrashHook : new ArrayList<>(getHooks().onCrashHooks)) {
      invokeHook(timeStamp, onCrashHook, t, e);
    }
  }

  /**
   * Sets notificationShown for the first-run logic, then passes the notification to each
   * notification-shown hook with one shared timestamp.
   */
  public static void onNotification(UserNotification notification) {
    logRawHook("onNotification", notification + "");
    if (FirstRun.isFirstRun) {
      FirstRun.notificationShown = true;
    }
    long timeStamp = currentTime();
    for (Hook onNotificationShownHook : new ArrayList<>(getHooks().onNotificationShownHooks)) {
      invokeHook(timeStamp, onNotificationShownHook, notification);
    }
  }

  /**
   * Same shape as onNotification, except it sets notificationClicked and serves the click hook
   * list.
   */
  public static void onNotificationClick(UserNotificationAction userNotificationAction) {
    logRawHook("onNotificationAction", userNotificationAction + "");
    if (FirstRun.isFirstRun) {
      FirstRun.notificationClicked = true;
    }
    long timeStamp = currentTime();
    for (Hook onNotificationClickHook : new ArrayList<>(getHooks().onNotificationClickHooks)) {
      invokeHook(timeStamp, onNotificationClickHook, userNotificationAction);
    }
  }

  /**
   * Install and update hooks run only in the main process, each gated by ProcessState on its event
   * name. Install events carry the install time and a Market built from the installer package
   * name. Update events fire only when hasBeenUpdated is true and carry the last update time with
   * no extra arguments. Application-create hooks then run in every process, stamped with the
   * current time.
   */
  public static void onApplicationCreate() {
    logRawHook("onApplicationCreate", RT.getApplication().getPackageName());
    if (RuntimeHolder.get().isMainProcess()) {
      for (Hook onInstallHook : new ArrayList<>(getHooks().onInstallHooks)) {
        if (ProcessState.fireOnInstallHookForEvent(onInstallHook.getEventName())) {
          // Looked up inside the loop, so the lookup repeats once for each approved install hook.
          String installerPackageName = RT.getApplication().getPackageManager()
              .getInstallerPackageName(RT.getApplication().getPackageName());
          invokeHook(RuntimeHolder.get().getInstallTime(), onInstallHook, new Market(installerPackageName));
        }
      }

      if (RuntimeHolder.get().hasBeenUpdated()) {
        for (Hook onUpdateHook : new ArrayList<>(getHooks().onUpdateHooks)) {
          if (ProcessState.fireOnUpdateHookForEvent(onUpdateHook.getEventName())) {
            invokeHook(RuntimeHolder.get().getLastUpdateTime(), onUpdateHook);
          }
        }
      }
    }

    long timeStamp = currentTime();
    for (Hook onApplicationCreateHook : new ArrayList<>(getHooks().onApplicationCreateHooks)) {
      invokeHook(timeStamp, onApplicationCreateHook, RT.getApplication());
    }
  }

  /**
   * Unlike onOtherAppInstalled, impressions are not gated by ProcessState and use the current
   * time. The same holds for onOtherAppUninstalled.
   */
  public static void onOtherAppImpression(AppInfo appInfo) {
    logRawHook("onOtherAppImpression", appInfo.getApplicationId());

    long timeStamp = currentTime();
    for (Hook onOtherAppImpressionHook : new ArrayList<>(getHooks().onOtherAppImpressionHooks)) {
      invokeHook(timeStamp, onOtherAppImpressionHook, appInfo);
    }
  }

  public static void onOtherAppUninstalled(AppInfo appInfo) {
    logRawHook("onOtherAppUninstalled", appInfo.getApplicationId());

    long timeStamp = currentTime();
    for (Hook onOtherAppUninstallHook : new ArrayList<>(getHooks().onOtherAppUninstallHooks)) {
      invokeHook(timeStamp, onOtherAppUninstallHook, appInfo);
    }
  }

  /**
   * ProcessState decides each hook from its event name, the install time and the application id.
   * Approved events are stamped with installTime rather than the current time.
   */
  public static void onOtherAppInstalled(long installTime, AppInfo appInfo) {
    for (Hook onOtherAppInstallHook : new ArrayList<>(getHooks().onOtherAppInstallHooks)) {
      if (ProcessState.fireOnOtherAppInstallHookForEvent(onOtherAppInstallHook.getEventName(), installTime,
          appInfo.getApplicationId())) {
        invokeHook(installTime, onOtherAppInstallHook, appInfo);
      }
    }
  }

  /**
   * Adds the class hash during a first run, or at any time before init.
   * beginHookDefinitionAfterFirstLoad later freezes a copy of this set for getRecordingStartTime.
   */
  public static void onClassInit(long classHash) {
    if (FirstRun.isFirstRun || !isInitialized) {
      FirstRun.onClassInitContainers.add(classHash);
    }
  }

  /**
   * Logs the activity's runtime identifier and passes the activity to each hook with one shared
   * timestamp. onLaunched, onActivityStarted and onActivityStopped follow the same pattern with
   * their own lists; none of them touches FirstRun.
   */
  public static void onActivityCreated(Activity activity) {
    logRawHook("onActivityCreated", "" + RuntimeHolder.get().getIdentifier(activity));
    long timeStamp = currentTime();

    for (Hook onActivityCreateHook : new ArrayList<>(getHooks().onActivityCreateHooks)) {
      invokeHook(timeStamp, onActivityCreateHook, activity);
    }
  }

  public static void onLaunched(UserLaunchAction userLaunchAction) {
    logRawHook("onLaunched", "" + RuntimeHolder.get().getIdentifier(userLaunchAction));
    long timeStamp = currentTime();

    for (Hook onLaunchHook : new ArrayList<>(getHooks().onLaunchHooks)) {
      invokeHook(timeStamp, onLaunchHook, userLaunchAction);
    }
  }

  public static void onActivityStarted(Activity activity) {
    logRawHook("onActivityStarted", "" + RuntimeHolder.get().getIdentifier(activity));
    long timeStamp = currentTime();

    for (Hook onActivityStartHook : new ArrayList<>(getHooks().onActivityStartHooks)) {
      invokeHook(timeStamp, onActivityStartHook, activity);
    }
  }

  public static void onActivityStopped(Activity activity) {
    logRawHook("onActivityStopped", "" + RuntimeHolder.get().getIdentifier(activity));
    long timeStamp = currentTime();

    for (Hook onActivityStopHook : new ArrayList<>(getHooks().onActivityStopHooks)) {
      invokeHook(timeStamp, onActivityStopHook, activity);
    }
  }

  /**
   * Sets hasInput during a first run before any input hook runs, so a start time computed
   * afterwards already reflects it.
   */
  public static void onInput(UserInputAction userInputAction) {
    logRawHook("onInput", userInputAction + "");
    if (FirstRun.isFirstRun) {
      FirstRun.hasInput = true;
    }

    long timeStamp = currentTime();
    for (Hook onInputHook : new ArrayList<>(getHooks().onInputHooks)) {
      invokeHook(timeStamp, onInputHook, userInputAction);
    }
  }

  public static void onIMEShown(UserActionWindow userActionWindow) {
  }

  public static void onIMEHidden(UserActionWindow userActionWindow) {
  }

  /**
   * Windows whose string form ends with :editor_handle are dropped before logging, so neither the
   * log nor any hook sees them.
   */
  public static void onWindowShown(UserActionWindow userActionWindow) {
    if (userActionWindow.toString().endsWith(":editor_handle")) {
      return;
    }

    logRawHook("onWindowShown", userActionWindow + "");
    long timeStamp = currentTime();

    for (Hook onWindowShownHook : new ArrayList<>(getHooks().onWindowShownHooks)) {
      invokeHook(timeStamp, onWindowShownHook, userActionWindow);
    }
  }

  /**
   * Applies the same :editor_handle filter as onWindowShown before logging and dispatch.
   */
  public static void onWindowHidden(UserActionWindow userActionWindow) {
    if (userActionWindow.toString().endsWith(":editor_handle")) {
      return;
    }

    logRawHook("onWindowHidden", userActionWindow + "");
    long timeStamp = currentTime();

    for (Hook onWindowHiddenHook : new ArrayList<>(getHooks().onWindowHiddenHooks)) {
      invokeHook(timeStamp, onWindowHiddenHook, userActionWindow);
    }
  }

  /**
   * During a first run, records the menu item id together with the touch's activity class. Hooks
   * are looked up by item id. A hook fires only if it has an activity class and the current
   * activity is an instance of that class, so a hook bound to a base class also fires in its
   * subclasses. A hook with a null activity class never fires here.
   */
  public static void onMenuItemSelected(UserTouchAction userTouchAction, MenuItem menuItem) {
    logRawHook("onMenuItemSelected", userTouchAction.toString());
    if (FirstRun.isFirstRun) {
      // Creates the set the first time an id is seen, so the add below always has a set to fill.
      if (!FirstRun.onMenuItemSelectedIds.containsKey(menuItem.getItemId())) {
        FirstRun.onMenuItemSelectedIds.put(menuItem.getItemId(), new HashSet<Class>());
      }

      FirstRun.onMenuItemSelectedIds.get(menuItem.getItemId()).add(userTouchAction.getActivityClass());
    }

    long timeStamp = currentTime();
    if (getHooks().onMenuItemSelectedIdHooks.containsKey(menuItem.getItemId())) {
      for (Hook onMenuItemSelectedHook : new ArrayList<>(getHooks().onMenuItemSelectedIdHooks.get(menuItem.getItemId()))) {
        if (onMenuItemSelectedHook.getActivityClass() != null &&
            onMenuItemSelectedHook.getActivityClass().isInstance(userTouchAction.getActivity())) {
          // Hooks receive the activity and the MenuItem, not the touch action itself.
          invokeHook(timeStamp, onMenuItemSelectedHook, userTouchAction.getActivity(),
              menuItem);
        }
      }
    }
  }

  /**
   * Sets hasTouched during a first run. Touch hooks are not filtered by id or by activity.
   */
  public static void onTouch(UserTouchAction userTouchAction) {
    logRawHook("onTouch", userTouchAction + "");
    if (FirstRun.isFirstRun) {
      FirstRun.hasTouched = true;
    }

    long timeStamp = currentTime();
    for (Hook onTouchHook : new ArrayList<>(getHooks().onTouchHooks)) {
      invokeHook(timeStamp, onTouchHook, userTouchAction);
    }
  }

  /**
   * Keyed by the long-pressed view's id. It uses the same first-run record and activity-class
   * filter as onMenuItemSelected.
   */
  public static void onLongPress(UserTouchAction userTouchAction, View view) {
    logRawHook("onLongPress", userTouchAction.toString());
    if (FirstRun.isFirstRun) {
      if (!FirstRun.onLongPressIds.containsKey(view.getId())) {
        FirstRun.onLongPressIds.put(view.getId(), new HashSet<Class>());
      }

      FirstRun.onLongPressIds.get(view.getId()).add(userTouchAction.getActivityClass());
    }

    long timeStamp = currentTime();
    if (getHooks().onLongPressIdHooks.containsKey(view.getId())) {
      for (Hook onLongPressIdHook : new ArrayList<>(getHooks().onLongPressIdHooks.get(view.getId()))) {
        if (onLongPressIdHook.getActivityClass() != null &&
            onLongPressIdHook.getActivityClass().isInstance(userTouchAction.getActivity())) {
          invokeHook(timeStamp, onLongPressIdHook, userTouchAction.getActivity(), view);
        }
      }
    }
  }

  /**
   * Item events key on the list view's id, not the row view's id, so one hook covers every row.
   * The adapter, the position and the row view are passed through to the closure after the
   * activity and the list view.
   */
  public static void onItemLongPress(UserTouchAction userTouchAction, View listView, Object adapter, int position,
      View view) {
    logRawHook("onItemLongPress", userTouchAction.toString());
    if (FirstRun.isFirstRun) {
      if (!FirstRun.onItemLongPressIds.containsKey(listView.getId())) {
        FirstRun.onItemLongPressIds.put(listView.getId(), new HashSet<Class>());
      }

      FirstRun.onItemLongPressIds.get(listView.getId()).add(userTouchAction.getActivityClass());
    }

    long timeStamp = currentTime();
    if (getHooks().onItemLongPressIdHooks.containsKey(listView.getId())) {
      for (Hook onItemLongPressIdHook : new ArrayList<>(getHooks().onItemLongPressIdHooks.get(listView.getId()))) {
        if (onItemLongPressIdHook.getActivityClass() != null &&
            onItemLongPressIdHook.getActivityClass().isInstance(userTouchAction.getActivity())) {
          invokeHook(timeStamp, onItemLongPressIdHook, userTouchAction.getActivity(), listView, adapter, position,
              view);
        }
      }
    }
  }

  /**
   * view.getId() keys both the first-run record and the hook lookup. A view with no id reports
   * View.NO_ID, so it is recorded and looked up under -1.
   */
  public static void onClick(UserTouchAction userTouchAction, View view) {
    logRawHook("onClick", userTouchAction.toString());
    if (FirstRun.isFirstRun) {
      if (!FirstRun.onClickIds.containsKey(view.getId())) {
        FirstRun.onClickIds.put(view.getId(), new HashSet<Class>());
      }
      FirstRun.onClickIds.get(view.getId()).add(userTouchAction.getActivityClass());
    }

    long timeStamp = currentTime();
    if (getHooks().onClickIdHooks.containsKey(view.getId())) {
      for (Hook onClickIdHook : new ArrayList<>(getHooks().onClickIdHooks.get(view.getId()))) {
        if (onClickIdHook.getActivityClass() != null && onClickIdHook.getActivityClass() != null &&
            onClickIdHook.getActivityClass().isInstance(userTouchAction.getActivity())) {
          invokeHook(timeStamp, onClickIdHook, userTouchAction.getActivity(), view);
        }
      }
    }
  }

  /**
   * Follows the same flow as onItemLongPress, using the item-click maps.
   */
  public static void onItemClick(UserTouchAction userTouchAction, View listView, Object adapter, int position,
      View view) {
    logRawHook("onItemClick", userTouchAction.toString());
    if (FirstRun.isFirstRun) {
      if (!FirstRun.onItemClickIds.containsKey(listView.getId())) {
        FirstRun.onItemClickIds.put(listView.getId(), new HashSet<Class>());
      }
      FirstRun.onItemClickIds.get(listView.getId()).add(userTouchAction.getActivityClass());
    }

    long timeStamp = currentTime();
    if (getHooks().onItemClickIdHooks.containsKey(listView.getId())) {
      for (Hook onItemClickIdHook : new ArrayList<>(getHooks().onItemClickIdHooks.get(listView.getId()))) {
        if (onItemClickIdHook.getActivityClass() != null &&
            onItemClickIdHook.getActivityClass().isInstance(userTouchAction.getActivity())) {
          invokeHook(timeStamp, onItemClickIdHook, userTouchAction.getActivity(), listView, adapter, position, view);
        }
      }
    }
  }

  /**
   * Called on entry to an instrumented method, with the method's identifier, its receiver and its
   * arguments. Returns at once when a closure is already running on this thread. Each hook gets an
   * argument array with the receiver, resolved by CodeController against the hook's container
   * hash, in slot 0, followed by the original params. For example, params (a, b) become [this, a,
   * b].
   */
  public static void onEnter(long methodIdentifier, Object thisClass, Object... params) {
    if (isInsideInvokeHook()) {
      return;
    }

    logRawHook("onEnter", methodIdentifier + "");
    long timeStamp = currentTime();

    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    List<Hook> hooks = getHooks().onEnterMethodHooks.get(methodIdentifier);
    if (hooks != null) {
      for (Hook onEnterMethodHook : new ArrayList<>(hooks)) {
        // A fresh array is built for each hook because slot 0 depends on that hook's container
        // hash.
        Object[] newParams = new Object[params.length + 1];
        newParams[0] = CodeController.getThis(thisClass, onEnterMethodHook.getOnEnterContainerHash());
        int index = 0;
        for (Object param : params) {
          newParams[index + 1] = param;
          index++;
        }
        invokeHook(timeStamp, onEnterMethodHook, newParams);
      }
    }
  }

  /**
   * Works like onEnter, but slot 1 holds the throwable. For example, params (a, b) become [this,
   * throwable, a, b].
   */
  public static void onThrow(long methodIdentifier, Throwable throwable, Object thisClass, Object... params) {
    if (isInsideInvokeHook()) {
      return;
    }

    logRawHook("onThrow", methodIdentifier + "");
    long timeStamp = currentTime();

    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    List<Hook> hooks = getHooks().onExceptionMethodHooks.get(methodIdentifier);
    if (hooks != null) {
      for (Hook onExceptionMethodHook : new ArrayList<>(hooks)) {
        Object[] newParams = new Object[params.length + 2];
        newParams[0] = CodeController.getThis(thisClass, onExceptionMethodHook.getOnExceptionContainerHash());
        newParams[1] = throwable;
        int index = 0;
        for (Object param : params) {
          newParams[index + 2] = param;
          index++;
        }
        invokeHook(timeStamp, onExceptionMethodHook, newParams);
      }
    }
  }

  /**
   * Sets hasInAppProductImpression during a first run, then passes the product to each hook with
   * the current time. There is no ProcessState gate.
   */
  public static void onInAppProductImpression(InAppProduct inAppProduct) {
    logRawHook("onInAppProductImpression", inAppProduct.getProductId());
    if (FirstRun.isFirstRun) {
      FirstRun.hasInAppProductImpression = true;
    }
    long timeStamp = currentTime();

    for (Hook onInAppProductImpressionHook : new ArrayList<>(getHooks().onInAppProductImpressionHooks)) {
      invokeHook(timeStamp, onInAppProductImpressionHook, inAppProduct);
    }
  }

  /**
   * Stamped with the given purchase time rather than the current time. Each hook is gated by
   * ProcessState on its event name, the purchase time and the product id.
   */
  public static void onInAppProductPurchase(long time, InAppProduct inAppProduct) {
    logRawHook("onInAppProductPurchase", inAppProduct.getProductId());
    // Only purchases later than firstRunTime count. For example, with firstRunTime 1000, a
    // purchase reported at 900 leaves hasInAppProductPurchase false, so purchase hooks still start
    // at firstRunTime.
    if (FirstRun.isFirstRun && FirstRun.firstRunTime < time) {
      FirstRun.hasInAppProductPurchase = true;
    }

    for (Hook onInAppProductPurchaseHook : new ArrayList<>(getHooks().onInAppProductPurchaseHooks)) {
      if (ProcessState.fireOnInAppPurchaseHookForEvent(onInAppProductPurchaseHook.getEventName(), time,
          inAppProduct.getProductId())) {
        invokeHook(time, onInAppProductPurchaseHook, inAppProduct);
      }
    }
  }

  /**
   * Wall-clock milliseconds, used as the event timestamp wherever a caller does not supply its own
   * time.
   */
  public static long currentTime() {
    return System.currentTimeMillis();
  }

  /**
   * Writes under the Hook tag: the message, a space, then the object's text.
   */
  private static void logRawHook(String message, CharSequence objectToLog) {
    RuntimeLog.d("Hook", message + " " + objectToLog);
  }

  /**
   * Freezes the class hashes seen so far into a new set. Later onClassInit calls change only the
   * live set, so start times for method hooks depend on the set as it stood at this call.
   */
  public static void beginHookDefinitionAfterFirstLoad() {
    FirstRun.onClassInitContainersBeforeDefine = new HashSet<>(FirstRun.onClassInitContainers);
  }

  /**
   * Chooses the point from which a hook's events are counted. It returns firstRunTime when the
   * hook's kind has not yet happened during a first run, so the whole first run is covered, and
   * lastRunTime otherwise. A hook takes the first branch whose check holds, so branch order
   * matters. Kinds not listed, and kinds without first-run tracking, fall back to lastRunTime.
   */
  public static long getRecordingStartTime(Hook hook, long lastRunTime, long firstRunTime) {
    if (hook.isOnOptInHook()) {
      return lastRunTime;
    } else if (hook.isOnMarketImpressionHook()) {
      // Market, install, update and other-app hooks start at 0 outside the main process and at
      // lastRunTime inside it.
      return !RuntimeHolder.get().isMainProcess() ? 0 : lastRunTime;
    } else if (hook.isOnMarketClickHook()) {
      return !RuntimeHolder.get().isMainProcess() ? 0 : lastRunTime;
    } else if (hook.isOnUpdateHook()) {
      return !RuntimeHolder.get().isMainProcess() ? 0 : lastRunTime;
    } else if (hook.isOnInstallHook()) {
      return !RuntimeHolder.get().isMainProcess() ? 0 : lastRunTime;
    } else if (hook.isOnOtherAppImpressionHook()) {
      return !RuntimeHolder.get().isMainProcess() ? 0 : lastRunTime;
    } else if (hook.isOnOtherAppInstallHook()) {
      return !RuntimeHolder.get().isMainProcess() ? 0 : lastRunTime;
    } else if (hook.isOnEnterHook()) {
      // During a first run, method hooks start at firstRunTime unless their container class was
      // already in the snapshot taken by beginHookDefinitionAfterFirstLoad.
      return FirstRun.isFirstRun && !FirstRun.onClassInitContainersBeforeDefine.contains(hook.getOnEnterContainerHash()) ? firstRunTime
          : lastRunTime;
    } else if (hook.isOnApplicationCreateHook()) {
      return lastRunTime;
    } else if (hook.isOnInAppProductImpressionHook()) {
      // Flag-based kinds start at firstRunTime during a first run until their FirstRun flag is
      // set, and at lastRunTime after that.
      return FirstRun.isFirstRun && !FirstRun.hasInAppProductImpression ? firstRunTime : lastRunTime;
    } else if (hook.isOnInAppProductPurchaseHook()) {
      return FirstRun.isFirstRun && !FirstRun.hasInAppProductPurchase ? firstRunTime : lastRunTime;
    } else if (hook.isOnExceptionHook()) {
      return FirstRun.isFirstRun && !FirstRun.onClassInitContainersBeforeDefine.contains(hook.getOnExceptionContainerHash()) ? firstRunTime
          : lastRunTime;
    } else if (hook.isCrashHook()) {
      return FirstRun.isFirstRun && !FirstRun.hasCrashed ? firstRunTime : lastRunTime;
    } else if (hook.isOnActivityStartHook()) {
      return lastRunTime;
    } else if (hook.isOnActivityStopHook()) {
      return lastRunTime;
    } else if (hook.isOnActivityCreateHook()) {
      return lastRunTime;
    } else if (hook.isOnLaunchHook()) {
      return lastRunTime;
    } else if (hook.isOnWindowShownHook()) {
      return lastRunTime;
    } else if (hook.isOnNotificationShownHook()) {
      return FirstRun.isFirstRun && !FirstRun.notificationShown ? firstRunTime : lastRunTime;
    } else if (hook.isOnNotificationClickHook()) {
      return FirstRun.isFirstRun && !FirstRun.notificationClicked ? firstRunTime : lastRunTime;
    } else if (hook.isOnWindowHiddenHook()) {
      return lastRunTime;
    } else if (hook.isOnTouchHook()) {
      return FirstRun.isFirstRun && !FirstRun.hasTouched ? firstRunTime : lastRunTime;
    } else if (hook.isOnInputHook()) {
      return FirstRun.isFirstRun && !FirstRun.hasInput ? firstRunTime : lastRunTime;
    } else if (hook.isOnClickHook()) {
      // Outside a first run, this branch falls through to lastRunTime.
      if (FirstRun.isFirstRun) {
        // An item id of -1 makes the check ignore ids: the hook starts at firstRunTime only if no
        // click of any id was recorded during the first run.
        if (hook.getItemId() == -1) {
          if (FirstRun.onClickIds.isEmpty()) {
            return firstRunTime;
          }
        } else if (!FirstRun.onClickIds.containsKey(hook.getItemId()) ||
            (hook.getActivityClass() != null && !FirstRun.onClickIds.get(hook.getItemId()).contains(hook.getActivityClass()))) {
          // A specific id starts at firstRunTime when that id was never clicked during the first
          // run, or when the hook names an activity class in which it was not clicked. For
          // example, if id 7 was seen only in A, a hook on 7 in B gets firstRunTime, while a hook
          // on 7 in A, or one with no class, gets lastRunTime.
          return firstRunTime;
        }
      }
      return lastRunTime;
    } else if (hook.isOnLongPressHook()) {
      if (FirstRun.isFirstRun) {
        if (hook.getItemId() == -1) {
          if (FirstRun.onLongPressIds.isEmpty()) {
            return firstRunTime;
          }
        } else if (!FirstRun.onLongPressIds.containsKey(hook.getItemId()) ||
            (hook.getActivityClass() != null && !FirstRun.onLongPressIds.get(hook.getItemId()).contains(hook.getActivityClass()))) {
          return firstRunTime;
        }
      }
      return lastRunTime;
    } else if (hook.isOnItemClickHook()) {
      if (FirstRun.isFirstRun) {
        if (hook.getItemId() == -1) {
          if (FirstRun.onItemClickIds.isEmpty()) {
            return firstRunTime;
          }
        } else if (!FirstRun.onItemClickIds.containsKey(hook.getItemId()) ||
            (hook.getActivityClass() != null && !FirstRun.onItemClickIds.get(hook.getItemId()).contains(hook.getActivityClass()))) {
          return firstRunTime;
        }
      }
      return lastRunTime;
    } else if (hook.isOnItemLongPressHook()) {
      if (FirstRun.isFirstRun) {
        if (hook.getItemId() == -1) {
          if (FirstRun.onItemLongPressIds.isEmpty()) {
            return firstRunTime;
          }
        } else if (!FirstRun.onItemLongPressIds.containsKey(hook.getItemId()) ||
            (hook.getActivityClass() != null && !FirstRun.onItemLongPressIds.get(hook.getItemId()).contains(hook.getActivityClass()))) {
          return firstRunTime;
        }
      }
      return lastRunTime;
    } else if (hook.isOnMenuItemSelectedHook()) {
      if (FirstRun.isFirstRun) {
        if (hook.getItemId() == -1) {
          if (FirstRun.onMenuItemSelectedIds.isEmpty()) {
            return firstRunTime;
          }
        } else if (!FirstRun.onMenuItemSelectedIds.containsKey(hook.getItemId()) ||
            (hook.getActivityClass() != null && !FirstRun.onMenuItemSelectedIds.get(hook.getItemId()).contains(hook.getActivityClass()))) {
          return firstRunTime;
        }
      }
      return lastRunTime;
    }

    return lastRunTime;
  }

  /**
   * Reads the registry reference under hooksLock; callers then copy the list they need from it.
   */
  private static Hooks getHooks() {
    synchronized (hooksLock) {
      return hooks;
    }
  }

  /**
   * Files a hook into at most one registry slot, chosen by the first check that holds. For method
   * enter and exception hooks, it also tells CodeController to switch on instrumentation for the
   * container and method hash. That call happens on every activation, even when the list already
   * held hooks.
   */
  public static void activateHook(Hook hook) {
    synchronized (hooksLock) {
      if (hook.isOnEnterHook()) {
        long methodHash = hook.getOnEnterMethodHash();
        long containerHash = hook.getOnEnterContainerHash();

        // Creates the list the first time a method hash is seen, so the add below always has a
        // list.
        if (!hooks.onEnterMethodHooks.containsKey(methodHash)) {
          hooks.onEnterMethodHooks.put(methodHash, new ArrayList<Hook>());
        }

        hooks.onEnterMethodHooks.get(methodHash).add(hook);

        CodeController.activateOnEnter(containerHash, methodHash, true);
      } else if (hook.isOnApplicationCreateHook()) {
        hooks.onApplicationCreateHooks.add(hook);
      } else if (hook.isOnOtherAppImpressionHook()) {
        hooks.onOtherAppImpressionHooks.add(hook);
      } else if (hook.isOnOtherAppInstallHook()) {
        hooks.onOtherAppInstallHooks.add(hook);
      } else if (hook.isOnOtherAppUninstallHook()) {
        hooks.onOtherAppUninstallHooks.add(hook);
      } else if (hook.isOnInstallHook()) {
        hooks.onInstallHooks.add(hook);
      } else if (hook.isOnUpdateHook()) {
        hooks.onUpdateHooks.add(hook);
      } else if (hook.isOnInAppProductImpressionHook()) {
        hooks.onInAppProductImpressionHooks.add(hook);
      } else if (hook.isOnInAppProductPurchaseHook()) {
        hooks.onInAppProductPurchaseHooks.add(hook);
      } else if (hook.isOnOptInHook()) {
        hooks.onOptInHooks.add(hook);
      } else if (hook.isOnMarketImpressionHook()) {
        hooks.onMarketImpressionHooks.add(hook);
      } else if (hook.isOnMarketClickHook()) {
        hooks.onMarketClickHooks.add(hook);

      } else if (hook.isOnExceptionHook()) {
        long methodHash = hook.getOnExceptionMethodHash();
        long containerHash = hook.getOnExceptionContainerHash();

        if (!hooks.onExceptionMethodHooks.containsKey(methodHash)) {
          hooks.onExceptionMethodHooks.put(methodHash, new ArrayList<Hook>());
        }

        hooks.onExceptionMethodHooks.get(methodHash).add(hook);

        CodeController.activateOnException(containerHash, methodHash, true);
      } else if (hook.isCrashHook()) {
        hooks.onCrashHooks.add(hook);
      } else if (hook.isOnActivityStartHook()) {
        hooks.onActivityStartHooks.add(hook);
      } else if (hook.isOnActivityStopHook()) {
        hooks.onActivityStopHooks.add(hook);
      } else if (hook.isOnActivityCreateHook()) {
        hooks.onActivityCreateHooks.add(hook);
      } else if (hook.isOnLaunchHook()) {
        hooks.onLaunchHooks.add(hook);
      } else if (hook.isOnNotificationShownHook()) {
        hooks.onNotificationShownHooks.add(hook);
      } else if (hook.isOnNotificationClickHook()) {
        hooks.onNotificationClickHooks.add(hook);
      } else if (hook.isOnWindowShownHook()) {
        hooks.onWindowShownHooks.add(hook);
      } else if (hook.isOnWindowHiddenHook()) {
        hooks.onWindowHiddenHooks.add(hook);
      } else if (hook.isOnTouchHook()) {
        hooks.onTouchHooks.add(hook);
      } else if (hook.isOnInputHook()) {
        hooks.onInputHooks.add(hook);
      } else if (hook.isOnClickHook()) {
        if (!hooks.onClickIdHooks.containsKey(hook.getItemId())) {
          hooks.onClickIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
        }
        hooks.onClickIdHooks.get(hook.getItemId()).add(hook);
      } else if (hook.isOnLongPressHook()) {
        if (!hooks.onLongPressIdHooks.containsKey(hook.getItemId())) {
          hooks.onLongPressIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
        }
        hooks.onLongPressIdHooks.get(hook.getItemId()).add(hook);
      } else if (hook.isOnItemClickHook()) {
        if (!hooks.onItemClickIdHooks.containsKey(hook.getItemId())) {
          hooks.onItemClickIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
        }
        hooks.onItemClickIdHooks.get(hook.getItemId()).add(hook);
      } else if (hook.isOnItemLongPressHook()) {
        if (!hooks.onItemLongPressIdHooks.containsKey(hook.getItemId())) {
          hooks.onItemLongPressIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
        }
        hooks.onItemLongPressIdHooks.get(hook.getItemId()).add(hook);
      } else if (hook.isOnMenuItemSelectedHook()) {
        if (!hooks.onMenuItemSelectedIdHooks.containsKey(hook.getItemId())) {
          hooks.onMenuItemSelectedIdHooks.put(hook.getItemId(), new ArrayList<Hook>());
        }
        hooks.onMenuItemSelectedIdHooks.get(hook.getItemId()).add(hook);
      }
    }
  }

  /**
   * Removes the hooks one at a time. Each removal acquires hooksLock separately.
   */
  public static void deactivateHooks(List<? extends Hook> hooks) {
    for (Hook hook : hooks) {
      deactivateHook(hook);
    }
  }

  /**
   * Mirrors activateHook. Removal uses List.remove, so a hook is found by its equals method. For
   * method hooks, the map entry is dropped and CodeController is told to switch instrumentation
   * off only when the last hook for that method hash has been removed.
   */
  private static void deactivateHook(Hook hook) {
    synchronized (hooksLock) {
      if (hook.isOnEnterHook()) {
        long methodHash = hook.getOnEnterMethodHash();
        long containerHash = hook.getOnEnterContainerHash();

        List<Hook> list = hooks.onEnterMethodHooks.get(methodHash);
        if (list != null) {
          list.remove(hook);
          // Waits until the list is empty, so other hooks on the same method stay instrumented.
          if (list.isEmpty()) {
            hooks.onEnterMethodHooks.remove(methodHash);
            CodeController.activateOnEnter(containerHash, methodHash, false);
          }
        }
      } else if (hook.isOnApplicationCreateHook()) {
        hooks.onApplicationCreateHooks.remove(hook);
      } else if (hook.isOnInstallHook()) {
        hooks.onInstallHooks.remove(hook);
      } else if (hook.isOnUpdateHook()) {
        hooks.onUpdateHooks.remove(hook);
      } else if (hook.isOnOtherAppInstallHook()) {
        hooks.onOtherAppInstallHooks.remove(hook);
      } else if (hook.isOnOtherAppUninstallHook()) {
        hooks.onOtherAppUninstallHooks.remove(hook);
      } else if (hook.isOnOtherAppImpressionHook()) {
        hooks.onOtherAppImpressionHooks.remove(hook);
      } else if (hook.isOnInAppProductImpressionHook()) {
        hooks.onInAppProductImpressionHooks.remove(hook);
      } else if (hook.isOnInAppProductPurchaseHook()) {
        hooks.onInAppProductPurchaseHooks.remove(hook);
      } else if (hook.isOnOptInHook()) {
        hooks.onOptInHooks.remove(hook);
      } else if (hook.isOnMarketImpressionHook()) {
        hooks.onMarketImpressionHooks.remove(hook);
      } else if (hook.isOnMarketClickHook()) {
        hooks.onMarketClickHooks.remove(hook);
      } else if (hook.isOnExceptionHook()) {
        long methodHash = hook.getOnExceptionMethodHash();
        long containerHash = hook.getOnExceptionContainerHash();

        List<Hook> list = hooks.onExceptionMethodHooks.get(methodHash);
        if (list != null) {
          list.remove(hook);
          if (list.isEmpty()) {
            hooks.onExceptionMethodHooks.remove(methodHash);
            CodeController.activateOnException(containerHash, methodHash, false);
          }
        }

      } else if (hook.isCrashHook()) {
        hooks.onCrashHooks.remove(hook);
      } else if (hook.isOnLaunchHook()) {
        hooks.onLaunchHooks.remove(hook);
      } else if (hook.isOnActivityCreateHook()) {
        hooks.onActivityCreateHooks.remove(hook);
      } else if (hook.isOnActivityStartHook()) {
        hooks.onActivityStartHooks.remove(hook);
      } else if (hook.isOnActivityStopHook()) {
        hooks.onActivityStopHooks.remove(hook);
      } else if (hook.isOnNotificationShownHook()) {
        hooks.onNotificationShownHooks.remove(hook);
      } else if (hook.isOnNotificationClickHook()) {
        hooks.onNotificationClickHooks.remove(hook);
      } else if (hook.isOnWindowHiddenHook()) {
        hooks.onWindowHiddenHooks.remove(hook);
      } else if (hook.isOnWindowShownHook()) {
        hooks.onWindowShownHooks.remove(hook);
      } else if (hook.isOnInputHook()) {
        hooks.onInputHooks.remove(hook);
      } else if (hook.isOnTouchHook()) {
        hooks.onTouchHooks.remove(hook);
      } else if (hook.isOnClickHook()) {
        List<Hook> list = hooks.onClickIdHooks.get(hook.getItemId());
        if (list != null) {
          list.remove(hook);
        }
      } else if (hook.isOnLongPressHook()) {
        List<Hook> list = hooks.onLongPressIdHooks.get(hook.getItemId());
        if (list != null) {
          list.remove(hook);
        }
      } else if (hook.isOnItemClickHook()) {
        List<Hook> list = hooks.onItemClickIdHooks.get(hook.getItemId());
        if (list != null) {
          list.remove(hook);
        }
      } else if (hook.isOnItemLongPressHook()) {
        List<Hook> list = hooks.onItemLongPressIdHooks.get(hook.getItemId());
        if (list != null) {
          list.remove(hook);
        }
      } else if (hook.isOnMenuItemSelectedHook()) {
        List<Hook> list = hooks.onMenuItemSelectedIdHooks.get(hook.getItemId());
        if (list != null) {
          list.remove(hook);
        }
      }
    }
  }

  /**
   * The ThreadLocal returns null on a thread that never set it, or after remove, and that case
   * reads as false.
   */
  private static boolean isInsideInvokeHook() {
    return insideInvoke.get() != null && insideInvoke.get();
  }

  /**
   * Does nothing for a hook without a closure. Otherwise it runs the closure through
   * RuntimeImpl.withContext with a HookClosure. That HookClosure always passes the hook's own
   * event but forwards the args it is handed. Any Throwable goes to ProbesController.onEventError,
   * and only a non-null EventData reaches ServerOut, with the given timestamp.
   */
  private static void invokeHook(long timeStamp, final Hook hook, final Object... args) {
    if (hook.getClosure() != null) {
      EventData eventData = null;

      try {
        // Set before the closure runs, so instrumented code that it calls skips onEnter and
        // onThrow. Cleared in finally, so an exception cannot leave the thread muted.
        insideInvoke.set(true);
        eventData = RuntimeImpl.get().withContext(hook, args, new HookClosure() {
          @Override
          public EventData getEventData(Event event, Object[] args) throws Exception {
            return hook.getClosure().getEventData(hook.getEvent(), args);
          }
        });
      } catch (Throwable t) {
        ProbesController.onEventError(hook.getEvent(), timeStamp, t);
      } finally {
        insideInvoke.remove();
      }

      if (eventData != null) {
        // Runs outside the try, so an exception thrown while sending is not routed to
        // onEventError.
        ServerOut.logEvent(hook.getEvent(), timeStamp, eventData);
      }
    }
  }
}
