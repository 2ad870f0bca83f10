/*
 * Describes one probe hook by binding an Event to the kind of trigger that fires it and to a
 * HookClosure that builds the event's data. Each fluent setOn… call marks one trigger, stores the
 * closure and returns the same Hook so that calls can be chained. Method-entry and exception hooks
 * instead record container and method hashes. Click, long-press, item and menu hooks also record
 * an activity class and an item id. The closures given to setOnEnter and setOnExceptionIn are
 * wrapped so that, when invoked, the call's first argument becomes the current receiver through
 * RuntimeImpl's withThis before the given closure runs.
 */
package com.raldavio.runtime.hooks;

import android.app.Activity;

import com.raldavio.runtime.eventdata.EventData;
import com.raldavio.runtime.integrations.RuntimeImpl;
import com.raldavio.runtime.probes.Event;

public class Hook {

    /**
     * One flag per trigger kind, each false until its setter runs. A setter sets only its own flag
     * and never clears the others, so a Hook configured twice reports both kinds but keeps only
     * the last closure.
     */
    private boolean isOnOptInHook, isOnMarketClickHook, isOnMarketImpressionHook,
            isOnApplicationCreateHook, isOnInstallHook, isOnUpdateHook ,
            isOnInAppProductImpressionHook, isOnInAppProductPurchaseHook, isCrashHook,
            isOnOtherAppImpressionHook, isOnOtherAppInstallHook, isOnOtherAppUninstallHook, isOnLaunchHook,
            isOnActivityCreateHook, isOnActivityStartHook, isOnActivityStopHook, isOnWindowShownHook, isOnWindowHiddenHook,
            isOnNotificationShownHook, isOnNotificationClickHook, isOnTouchHook, isOnInputHook,
            isOnClickHook, isOnItemClickHook, isOnMenuItemSelectedHook, isOnLongPressHook, isOnItemLongPressHook, isOnExceptionHook;



    /**
     * Kept for click, long-press, item and menu hooks only. It stays null until one of those
     * setters runs.
     */
    private Class<? extends Activity> activityClass;
    /**
     * The constructor sets this to -1, meaning no item id has been given.
     */
    private int itemId;

    /**
     * Identify the method-entry and exception sites. onEnterMethodHash starts at -1 and
     * isOnEnterHook tests it, so the stored hash rather than a flag marks an entry hook. The two
     * container hashes start at 0.
     */
    private long onEnterMethodHash, onEnterContainerHash, onExceptionContainerHash, onExceptionMethodHash;


    private Event event;
    /**
     * The one closure that builds EventData for this hook. Every setter overwrites it.
     */
    private HookClosure closure;

    /**
     * Starts with no trigger: all flags are false, and the two method hashes and the item id hold
     * the sentinel -1. The closure stays null until a setter runs.
     */
    public Hook(Event event) {
        this.onEnterMethodHash =-1;
        this.onExceptionMethodHash = -1;
        this.itemId = -1;
        this.event = event;
    }


    public Event getEvent() {
        return event;
    }

    public HookClosure getClosure() {
        return closure;
    }

    /**
     * Delegates to the event, so this needs the Hook to have been built with a non-null Event.
     */
    public String getEventName() {
        return getEvent().getName();
    }

    public boolean isOnOptInHook() {
        return isOnOptInHook;
    }

    public boolean isOnMarketClickHook() {
        return isOnMarketClickHook;
    }

    public boolean isOnMarketImpressionHook() {
        return isOnMarketImpressionHook;
    }

    public boolean isOnApplicationCreateHook() {
        return isOnApplicationCreateHook;
    }

    public boolean isOnInstallHook() {
        return isOnInstallHook;
    }

    public boolean isOnUpdateHook() {
        return isOnUpdateHook;
    }

    public boolean isOnInAppProductImpressionHook() {
        return isOnInAppProductImpressionHook;
    }

    public boolean isOnInAppProductPurchaseHook() {
        return isOnInAppProductPurchaseHook;
    }

    public boolean isCrashHook() {
        return isCrashHook;
    }

    public boolean isOnOtherAppImpressionHook() {
        return isOnOtherAppImpressionHook;
    }

    public boolean isOnOtherAppInstallHook() {
        return isOnOtherAppInstallHook;
    }

    public boolean isOnOtherAppUninstallHook() {
        return isOnOtherAppUninstallHook;
    }

    public boolean isOnLaunchHook() {
        return isOnLaunchHook;
    }

    public boolean isOnActivityCreateHook() {
        return isOnActivityCreateHook;
    }

    public boolean isOnActivityStartHook() {
        return isOnActivityStartHook;
    }

    public boolean isOnActivityStopHook() {
        return isOnActivityStopHook;
    }

    public boolean isOnWindowShownHook() {
        return isOnWindowShownHook;
    }

    public boolean isOnWindowHiddenHook() {
        return isOnWindowHiddenHook;
    }

    public boolean isOnNotificationShownHook() {
        return isOnNotificationShownHook;
    }

    public boolean isOnNotificationClickHook() {
        return isOnNotificationClickHook;
    }

    public boolean isOnTouchHook() {
        return isOnTouchHook;
    }

    public boolean isOnInputHook() {
        return isOnInputHook;
    }



    public boolean isOnClickHook() {
        return isOnClickHook;
    }

    public boolean isOnItemClickHook() {
        return isOnItemClickHook;
    }

    public boolean isOnMenuItemSelectedHook() { return isOnMenuItemSelectedHook; }

    public boolean isOnLongPressHook() { return isOnLongPressHook; }
    public boolean isOnItemLongPressHook() { return isOnItemLongPressHook; }



    public int getItemId() { return itemId; }
    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
    /**
     * True once setOnEnter has stored a method hash other than -1. Passing -1 as the method leaves
     * it false.
     */
    public boolean isOnEnterHook()        { return onEnterMethodHash !=-1;  }
    public long getOnEnterMethodHash() { return onEnterMethodHash; }
    public long getOnEnterContainerHash() {
        return onEnterContainerHash;
    }
    /**
     * Unlike isOnEnterHook, this reads the flag set by setOnExceptionIn and not the stored hash.
     */
    public boolean isOnExceptionHook() { return isOnExceptionHook; }
    public long getOnExceptionContainerHash() { return onExceptionContainerHash; }
    public long getOnExceptionMethodHash() { return onExceptionMethodHash; }


    /**
     * Records the exception site and wraps closure. When the wrapper is invoked with args, args[0]
     * becomes the receiver that getThis can see while the given closure runs. args must therefore
     * hold at least one element.
     */
    public <E extends Throwable> Hook setOnExceptionIn(long container, long onExceptionMethodHash, final HookClosure closure) {
        isOnExceptionHook               = true;
        this.onExceptionContainerHash  = container;
        this.onExceptionMethodHash   = onExceptionMethodHash;

        // The outer closure is the one that gets stored. The inner one only forwards event and
        // args to the caller's closure, running inside RuntimeImpl's withThis with args[0] as the
        // receiver.
        this.closure = new HookClosure() {
            public EventData getEventData(Event event, Object[] args) throws Exception {
                return RuntimeImpl.get().withThis(event, args, args[0],
                        new HookClosure() {
                            public EventData getEventData(Event event, Object[] args) throws Exception {
                                return closure.getEventData(event,args);
                            }
                        });
            }
        };

        return this;
    }

    /**
     * Uses the same wrapping as setOnExceptionIn but sets no flag, because the stored method hash
     * alone makes this an entry hook.
     */
    public Hook setOnEnter(long container, long method, final HookClosure closure) {
        this.onEnterContainerHash = container;
        this.onEnterMethodHash  = method;

        this.closure = new HookClosure() {
            public EventData getEventData(Event event, Object[] args) throws Exception {
                return RuntimeImpl.get().withThis(event, args, args[0],
                        new HookClosure() {
                            public EventData getEventData(Event event, Object[] args) throws Exception {
                                return closure.getEventData(event,args);
                            }
                        });
            }
        };

        return this;
    }

    /**
     * This and the other single-argument setters each set one flag, replace the closure and return
     * this for chaining. None of them touches itemId or activityClass.
     */
    public Hook setOnActivityStart(HookClosure closure) {
        isOnActivityStartHook = true;
        this.closure = closure;
        return this;
    }



    public Hook setOnActivityStop(HookClosure closure) {
        isOnActivityStopHook = true;
        this.closure = closure;
        return this;
    }



    public Hook setOnWindowShown(HookClosure closure) {
        isOnWindowShownHook = true;
        this.closure = closure;
        return this;
    }


    public Hook setOnWindowHidden(HookClosure closure) {
        isOnWindowHiddenHook = true;
        this.closure = closure;
        return this;
    }


    /**
     * Stores the activity class and item id with the flag. For example,
     * setOnMenuItemSelected(SomeActivity.class, 7, c) leaves itemId 7, activityClass SomeActivity
     * and isOnMenuItemSelectedHook true.
     */
    public <A extends Activity> Hook setOnMenuItemSelected(Class<A> activity,int itemId, HookClosure closure){
        isOnMenuItemSelectedHook = true;
        this.itemId = itemId;
        this.activityClass = activity;
        this.closure = closure;
        return this;
    }


    public <A extends Activity> Hook setOnItemClick(Class<A> activity,int itemId, HookClosure closure){
        isOnItemClickHook = true;
        this.itemId = itemId;
        this.activityClass = activity;
        this.closure = closure;
        return this;
    }
    public <A extends Activity> Hook setOnItemLongPress(Class<A> activity,int itemId, HookClosure closure){
        isOnItemLongPressHook = true;
        this.itemId = itemId;
        this.activityClass = activity;
        this.closure = closure;
        return this;
    }


    /**
     * Stores the same fields as the item setters, only in a different order, which changes
     * nothing.
     */
    public <A extends Activity> Hook setOnClick(Class<A> activity,int itemId, HookClosure closure){
        isOnClickHook = true;
        this.activityClass = activity;
        this.itemId = itemId;
        this.closure = closure;
        return this;
    }

    public <A extends Activity> Hook setOnLongPress(Class<A> activity,int itemId, HookClosure closure){
        isOnLongPressHook = true;
        this.activityClass = activity;
        this.itemId = itemId;
        this.closure = closure;
        return this;
    }


    public Hook setOnInput(HookClosure closure) {
        isOnInputHook = true;
        this.closure = closure;
        return this;
    }



    public Hook setOnTouch(HookClosure closure) {
        isOnTouchHook = true;
        this.closure = closure;
        return this;
    }



    public Hook setOnNotificationShown(HookClosure closure) {
        isOnNotificationShownHook = true;
        this.closure = closure;
        return this;
    }



    /**
     * Sets isOnNotificationClickHook, because there is no separate flag for notification actions.
     */
    public Hook setOnNotificationAction(HookClosure closure) {
        isOnNotificationClickHook = true;
        this.closure = closure;
        return this;
    }




    public Hook setOnLaunch(HookClosure closure) {
        isOnLaunchHook          = true;
        this.closure            = closure;
        return this;
    }



    public Hook setOnOptInChange(HookClosure closure) {
        isOnOptInHook = true;
        this.closure = closure;
        return this;
    }

    public Hook setOnMarketImpression(HookClosure closure) {
        isOnMarketImpressionHook = true;
        this.closure = closure;
        return this;
    }

    public Hook setOnMarketClick(HookClosure closure) {
        isOnMarketClickHook = true;
        this.closure = closure;
        return this;
    }

    /**
     * Sets isCrashHook, which is a separate flag from the isOnExceptionHook that setOnExceptionIn
     * sets.
     */
    public Hook setOnCrash(HookClosure closure) {
        isCrashHook = true;
        this.closure = closure;
        return this;
    }

    public Hook setOnInAppProductImpression(HookClosure closure) {
        isOnInAppProductImpressionHook = true;
        this.closure = closure;
        return this;
    }



    public Hook setOnInAppProductPurchase(HookClosure closure) {
        isOnInAppProductPurchaseHook = true;
        this.closure = closure;
        return this;
    }



    public Hook setOnOtherAppImpression(HookClosure closure) {
        isOnOtherAppImpressionHook = true;
        this.closure = closure;
        return this;
    }

    public Hook setOnOtherAppInstall(HookClosure closure) {
        isOnOtherAppInstallHook = true;
        this.closure = closure;
        return this;
    }

    public Hook setOnOtherAppUninstall(HookClosure closure) {
        isOnOtherAppUninstallHook = true;
        this.closure = closure;
        return this;
    }




    public Hook setOnInstall(HookClosure closure) {
        isOnInstallHook = true;
        this.closure = closure;
        return this;
    }

    public Hook setOnUpdate(HookClosure closure) {
        isOnUpdateHook = true;
        this.closure = closure;
        return this;
    }

    public Hook setOnApplicationCreate(HookClosure closure) {
        isOnApplicationCreateHook = true;
        this.closure = closure;
        return this;
    }



}
