/*
 * Turns a JSON probes file into a list of Event objects whose hooks the runtime fires later.
 * getEvents reads the file through read, parses it with org.json, and walks each enabled event's
 * hooks, keeping only those that pass checkVariantAndVersion and checkVariant against the running
 * build variant and app version code. Each kept hook gets its own expression interpreters and a
 * HookClosure that turns them into an EventData when the hook fires, and the closure is registered
 * on the Event under the hook's type. Errors go to ProbesController.onEventError and either skip
 * one expression or drop the whole event.
 */
package com.raldavio.runtime.probes;

import android.util.Pair;

import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.eventdata.EventData;
import com.raldavio.runtime.hooks.HookClosure;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state, since every member is static, so each call to getEvents builds fresh Event
 * objects from the file it is given.
 */
public class ProbesFileInterpreter {

    /**
     * Returns one Event per entry that is not disabled and whose hooks all parse, and an empty
     * list for a null file. Read errors and top-level JSON errors, such as malformed text or a
     * missing buildTime or events key, reach the caller. Errors inside one event are reported and
     * drop only that event.
     */
    public static List<Event> getEvents(File probesFile) throws IOException, JSONException {
        List<Event> result = new ArrayList<>();

        if(probesFile == null) {
            return result;
        }
        String jsonText = read(probesFile);

        final JSONObject root = new JSONObject(jsonText);
        // The same buildTime is passed to every Event built from this file.
        final long buildTime = root.getLong("buildTime");
        final JSONArray events = root.getJSONArray("events");

        for(int i = 0; i < events.length(); i++) {
            final JSONObject event = events.getJSONObject(i);
            final String name = event.getString("eventName");
            // The Event is created before its hooks are parsed so that any error can be reported
            // against it, even when it is later dropped.
            final Event appEvent = new Event(name, buildTime);
            // optBoolean gives false for a missing key, so an event is enabled unless "disabled"
            // is true. A disabled event is neither added nor reported.
            if(!event.optBoolean("disabled")) {
                // A failure in any hook drops the whole event
                try {
                    final JSONArray hooks = event.getJSONArray("hooks");
                    for(int j = 0; j < hooks.length(); j++) {
                        final JSONObject hook = hooks.getJSONObject(j);
                        // A hook for another variant or an app version outside its range is
                        // skipped without a report. The event is still added with its remaining
                        // hooks, even if none remain.
                        if (!checkVariantAndVersion(hook)) {
                            continue;
                        }
                        final String hookType = hook.getString("type");
                        final List<Pair<String, ProbesFileExpressionInterpreter>> parameterInterpreters = new ArrayList<>();
                        // getJSONArray throws when the key is missing, and the outer catch then
                        // drops the whole event.
                        JSONArray parameterExpressions = hook.getJSONArray("parameterExpressions");
                        if (parameterExpressions != null) {
                            for (int k = 0; k < parameterExpressions.length(); k++) {
                                final JSONObject parameterExpression = parameterExpressions.getJSONObject(k);
                                final String parameterName = parameterExpression.getString("name");
                                // A parameter expression that fails to build is reported and left
                                // out of the list, so the closure never sets that parameter while
                                // the rest of the event survives.
                                try {
                                    final JSONArray code = parameterExpression.optJSONArray("code");
                                    final Pair<String, ProbesFileExpressionInterpreter> parameterInterpreter = Pair.create(parameterName,
                                            new ProbesFileExpressionInterpreter(code));
                                    parameterInterpreters.add(parameterInterpreter);
                                } catch (Throwable e2) {
                                    ProbesController.onEventError(appEvent, System.currentTimeMillis(), e2);
                                }
                            }
                        }
                        // Each single expression is held in a list of zero or one interpreter. An
                        // empty list means building it failed, and the closure then treats the
                        // expression as absent.
                        final List<ProbesFileExpressionInterpreter> outcomeInterpreter = new ArrayList<>();
                        {
                            // The expression object itself is required, because getJSONObject sits
                            // outside the inner try and a missing key drops the event. Only its
                            // code array is optional, through optJSONArray.
                            final JSONObject outcomeExpression = hook.getJSONObject("outcomeExpression");
                            try {
                                final JSONArray code = outcomeExpression.optJSONArray("code");
                                outcomeInterpreter.add(new ProbesFileExpressionInterpreter(code));
                            } catch (Throwable e2) {
                                ProbesController.onEventError(appEvent, System.currentTimeMillis(), e2);
                            }
                        }
                        final List<ProbesFileExpressionInterpreter> outcomeCurrencyInterpreter = new ArrayList<>();
                        {
                            final JSONObject outcomeCurrencyExpression = hook.getJSONObject("outcomeCurrencyExpression");
                            try {
                                final JSONArray code = outcomeCurrencyExpression.optJSONArray("code");
                                outcomeCurrencyInterpreter.add(new ProbesFileExpressionInterpreter(code));
                            } catch (Throwable e2) {
                                ProbesController.onEventError(appEvent, System.currentTimeMillis(), e2);
                            }
                        }
                        final List<ProbesFileExpressionInterpreter> valueInterpreter = new ArrayList<>();
                        {
                            final JSONObject valueExpression = hook.getJSONObject("valueExpression");
                            try {
                                final JSONArray code = valueExpression.optJSONArray("code");
                                valueInterpreter.add(new ProbesFileExpressionInterpreter(code));
                            } catch (Throwable e2) {
                                ProbesController.onEventError(appEvent, System.currentTimeMillis(), e2);
                            }
                        }
                        final List<ProbesFileExpressionInterpreter> conditionInterpreter = new ArrayList<>();
                        {
                            final JSONObject conditionExpression = hook.getJSONObject("conditionExpression");
                            try {
                                final JSONArray code = conditionExpression.optJSONArray("code");
                                conditionInterpreter.add(new ProbesFileExpressionInterpreter(code));
                            } catch (Throwable e2) {
                                ProbesController.onEventError(appEvent, System.currentTimeMillis(), e2);
                            }
                        }

                        // Each flag defaults to false when its key is missing from the hook.
                        final boolean isProperty = hook.optBoolean("isProperty");
                        final boolean isHistoryProperty = hook.optBoolean("isPropertyWithHistory");
                        final boolean isScreenView = hook.optBoolean("isScreenView");
                        final boolean isUserAction = hook.optBoolean("isUserAction");
                        // A UI scene is only attached to user actions. For example, includeUIScene
                        // true with isUserAction false gives false here.
                        final boolean includeUIScene = isUserAction && hook.optBoolean("includeUIScene");
                        final boolean isException = hook.optBoolean("isException");
                        final boolean isFatalException = hook.optBoolean("isFatalException");
                        final boolean isInstall = hook.optBoolean("isInstall");
                        final boolean isOutcome = hook.optBoolean("isOutcome");

                        // Hook types whose first argument is the UI scene
                        int uiSceneIndex = -1;
                        // Every other hook type keeps -1, which the closure reads as "no scene"
                        // even when includeUIScene is true.
                        switch (hookType) {
                            case "on_notification_action":
                            case "on_input_action":
                            case "on_touch_action":
                            case "on_market_click":
                            case "on_launch":
                            case "on_in_app_product_purchase":
                                uiSceneIndex = 0;
                                break;
                        }

                        final List<ProbesFileExpressionInterpreter> finalConditionInterpreter = conditionInterpreter;
                        // uiSceneIndex is reassigned inside the switch, so it is not effectively
                        // final, and the anonymous class needs this final copy to capture it.
                        final int finalUiSceneIndex = uiSceneIndex;
                        // The closure captures this hook's interpreter lists and flags. It runs
                        // once per firing with that firing's arguments and returns null when the
                        // event should not be recorded.
                        HookClosure closure = new HookClosure() {
                            @Override
                            public EventData getEventData(Event event, Object[] parameters) throws Exception {
                                // With no condition (an empty list or an empty interpreter), every
                                // firing passes. Otherwise the result must be exactly
                                // Boolean.TRUE, and false, null or any other value yields null. An
                                // exception thrown by the condition is not caught here and reaches
                                // the caller of getEventData.
                                if (!finalConditionInterpreter.isEmpty() && !finalConditionInterpreter.get(0).isEmpty()) {
                                    Object result = finalConditionInterpreter.get(0).execute(parameters);
                                    if (result != Boolean.TRUE) {
                                        return null;
                                    }
                                }
                                final EventData data = new EventData();
                                data.setIsProperty(isProperty, isHistoryProperty);
                                // Parameters are evaluated independently: a failing one is
                                // reported and skipped while the rest are still set.
                                for (Pair<String, ProbesFileExpressionInterpreter> pair : parameterInterpreters) {
                                    ProbesFileExpressionInterpreter interpreter = pair.second;
                                    try {
                                        Object o = interpreter.execute(parameters);
                                        data.setParameter(pair.first, o);
                                    } catch (Throwable e) {
                                        ProbesController.onEventError(event, System.currentTimeMillis(), e);
                                    }
                                }
                                if (!valueInterpreter.isEmpty()) {
                                    try {
                                        Object result = valueInterpreter.get(0).execute(parameters);
                                        // For exception hooks the value must be a Throwable. Any
                                        // other result throws ClassCastException, which is
                                        // reported, so neither a crash nor a value is set.
                                        if (isException) {
                                            data.setCrash((Throwable) result, isFatalException);
                                        } else {
                                            data.setValue(result);
                                        }
                                    } catch (Throwable e) {
                                        ProbesController.onEventError(event, System.currentTimeMillis(), e);
                                    }
                                }
                                // Outcome data is only computed for hooks flagged isOutcome. For
                                // every other hook the outcome and currency expressions are never
                                // run.
                                if (isOutcome) {
                                    Double amount = null;
                                    if (!outcomeInterpreter.isEmpty()) {
                                        try {
                                            // A non-Double result, such as an Integer, throws
                                            // ClassCastException, which is reported, and amount
                                            // stays null.
                                            amount = (Double) outcomeInterpreter.get(0).execute(parameters);
                                        } catch (Throwable e) {
                                            ProbesController.onEventError(event, System.currentTimeMillis(), e);
                                        }
                                    }
                                    // The currency stays the empty string when its interpreter is
                                    // missing or throws.
                                    String currency = "";
                                    if (!outcomeCurrencyInterpreter.isEmpty()) {
                                        try {
                                            currency = (String) outcomeCurrencyInterpreter.get(0).execute(parameters);
                                        } catch (Throwable e) {
                                            ProbesController.onEventError(event, System.currentTimeMillis(), e);
                                        }
                                    }
                                    // amount is null when the outcome interpreter is missing,
                                    // failed, or returned null. The boolean form of setOutcome
                                    // then records an outcome with no amount.
                                    if (amount != null) {
                                        // The amount is stored in thousandths, rounded to the nearest.
                                        // For example, 2.5 becomes 2500 and 2.01 becomes 2010.
                                        data.setOutcome(Math.round(amount * 1000), currency);
                                    } else {
                                        data.setOutcome(true);
                                    }
                                }
                                // Only the six hook types named in the first switch reach this
                                // line with index 0, and then the first argument of the firing
                                // becomes the scene.
                                if (includeUIScene && finalUiSceneIndex >= 0) {
                                    data.setUIScene(parameters[finalUiSceneIndex]);
                                }
                                // These flags are set on every returned EventData, whatever the
                                // hook type.
                                data.setIsUserActive(isUserAction);
                                data.setIsScreenView(isScreenView);
                                data.setIsInstall(isInstall);
                                return data;
                            }
                        };
                        // Each case calls addHook once and registers the closure in the way its
                        // type needs. An unknown type throws, which drops the whole event, along
                        // with any hooks already registered on it, because appEvent is never added
                        // to the result.
                        switch (hookType) {
                            case "on_method_enter": {
                                final JSONObject member = hook.getJSONObject("member");
                                // The hashes are stored as decimal strings and parsed to long. A
                                // non-numeric or out-of-range value throws NumberFormatException
                                // and drops the event.
                                final long containerHash = Long.parseLong(member.getString("containerHash"));
                                final long methodHash = Long.parseLong(member.getString("methodHash"));
                                appEvent.addHook().setOnEnter(containerHash, methodHash, closure);
                                break;
                            }
                            case "on_method_throw": {
                                final JSONObject member = hook.getJSONObject("member");
                                final long containerHash = Long.parseLong(member.getString("containerHash"));
                                final long methodHash = Long.parseLong(member.getString("methodHash"));
                                appEvent.addHook().setOnExceptionIn(containerHash, methodHash, closure);
                                break;
                            }
                            case "on_click": {
                                final JSONObject container = hook.getJSONObject("container");
                                final String containerQualifiedName = container.getString("qualifiedName");
                                // The container class must load in this process. A missing class
                                // throws ClassNotFoundException and drops the event, and viewId
                                // must parse as an int for the same reason.
                                Class containerClass = Class.forName(containerQualifiedName);
                                final JSONObject member = hook.getJSONObject("member");
                                final int viewId = Integer.parseInt(member.getString("viewId"));
                                appEvent.addHook().setOnClick(containerClass, viewId, closure);
                                break;
                            }
                            case "on_long_press": {
                                final JSONObject container = hook.getJSONObject("container");
                                final String containerQualifiedName = container.getString("qualifiedName");
                                Class containerClass = Class.forName(containerQualifiedName);
                                final JSONObject member = hook.getJSONObject("member");
                                final int viewId = Integer.parseInt(member.getString("viewId"));
                                appEvent.addHook().setOnLongPress(containerClass, viewId, closure);
                                break;
                            }
                            case "on_item_click": {
                                final JSONObject container = hook.getJSONObject("container");
                                final String containerQualifiedName = container.getString("qualifiedName");
                                Class containerClass = Class.forName(containerQualifiedName);
                                final JSONObject member = hook.getJSONObject("member");
                                final int viewId = Integer.parseInt(member.getString("viewId"));
                                appEvent.addHook().setOnItemClick(containerClass, viewId, closure);
                                break;
                            }
                            case "on_item_long_press": {
                                final JSONObject container = hook.getJSONObject("container");
                                final String containerQualifiedName = container.getString("qualifiedName");
                                Class containerClass = Class.forName(containerQualifiedName);
                                final JSONObject member = hook.getJSONObject("member");
                                final int viewId = Integer.parseInt(member.getString("viewId"));
                                appEvent.addHook().setOnItemLongPress(containerClass, viewId, closure);
                                break;
                            }
                            case "on_menu_item_selected": {
                                final JSONObject container = hook.getJSONObject("container");
                                final String containerQualifiedName = container.getString("qualifiedName");
                                Class containerClass = Class.forName(containerQualifiedName);
                                final JSONObject member = hook.getJSONObject("member");
                                final int viewId = Integer.parseInt(member.getString("viewId"));
                                appEvent.addHook().setOnMenuItemSelected(containerClass, viewId, closure);
                                break;
                            }
                            // From here on, hook types take no container or member and register
                            // the closure for the type as a whole.
                            case "on_touch_action": {
                                appEvent.addHook().setOnTouch(closure);
                                break;
                            }
                            case "on_input_action": {
                                appEvent.addHook().setOnInput(closure);
                                break;
                            }
                            case "on_activity_start": {
                                appEvent.addHook().setOnActivityStart(closure);
                                break;
                            }
                            case "on_activity_stop": {
                                appEvent.addHook().setOnActivityStop(closure);
                                break;
                            }
                            case "on_window_shown": {
                                appEvent.addHook().setOnWindowShown(closure);
                                break;
                            }
                            case "on_window_hidden": {
                                appEvent.addHook().setOnWindowHidden(closure);
                                break;
                            }
                            case "on_install": {
                                appEvent.addHook().setOnInstall(closure);
                                break;
                            }
                            case "on_update": {
                                appEvent.addHook().setOnUpdate(closure);
                                break;
                            }
                            case "on_market_impression": {
                                appEvent.addHook().setOnMarketImpression(closure);
                                break;
                            }
                            case "on_market_click": {
                                appEvent.addHook().setOnMarketClick(closure);
                                break;
                            }
                            case "on_crash": {
                                appEvent.addHook().setOnCrash(closure);
                                break;
                            }
                            case "on_application_create": {
                                appEvent.addHook().setOnApplicationCreate(closure);
                                break;
                            }
                            case "on_launch": {
                                appEvent.addHook().setOnLaunch(closure);
                                break;
                            }
                            case "on_notification_shown": {
                                appEvent.addHook().setOnNotificationShown(closure);
                                break;
                            }
                            case "on_notification_action": {
                                appEvent.addHook().setOnNotificationAction(closure);
                                break;
                            }
                            case "on_in_app_product_impression": {
                                appEvent.addHook().setOnInAppProductImpression(closure);
                                break;
                            }
                            case "on_in_app_product_purchase": {
                                appEvent.addHook().setOnInAppProductPurchase(closure);
                                break;
                            }
                            case "on_other_app_impression": {
                                appEvent.addHook().setOnOtherAppImpression(closure);
                                break;
                            }
                            case "on_other_app_install": {
                                appEvent.addHook().setOnOtherAppInstall(closure);
                                break;
                            }
                            case "on_other_app_uninstall": {
                                appEvent.addHook().setOnOtherAppUninstall(closure);
                                break;
                            }
                            case "on_opt_in": {
                                appEvent.addHook().setOnOptInChange(closure);
                                break;
                            }
                            // The type was already used by the uiSceneIndex switch above, but only
                            // this switch rejects it.
                            default: throw new RuntimeException("Unknown hook type");
                        }
                    }
                    // Reached only if no hook threw outside the inner per-expression catches.
                    result.add(appEvent);
                } catch (Throwable e) {
                    // Throwable is caught, so parse errors, class lookup failures and unknown hook
                    // types all end here, and the event is reported rather than added.
                    ProbesController.onEventError(appEvent, System.currentTimeMillis(), e);
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when the hook's variant list matches and the app version code falls within
     * the optional inclusive bounds. For example, minVersion "10" and maxVersion "20" accept
     * version codes 10 through 20 and reject 21.
     */
    private static boolean checkVariantAndVersion(JSONObject hook) throws JSONException {
        // variants is required, so a hook without it throws JSONException, and getEvents then
        // drops the hook's event.
        if(!checkVariant(hook.getJSONArray("variants"))) {
            return false;
        }
        {
            // optString gives "" for a missing key, and the length check then skips the bound.
            String minVersion = hook.optString("minVersion");
            if(minVersion.length() > 0) {
                // A bound that is not a number throws NumberFormatException, which also drops the
                // event in getEvents.
                if(RuntimeHolder.get().getAppVersionCode() < Long.parseLong(minVersion)) {
                    return false;
                }
            }
        }
        {
            String maxVersion = hook.optString("maxVersion");
            if(maxVersion.length() > 0) {
                // With maxVersion "20" and version code 21 the hook is rejected, while a version
                // code of exactly 20 passes.
                if(RuntimeHolder.get().getAppVersionCode() > Long.parseLong(maxVersion)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Matches when any entry is "all" or equals the current build variant name. An empty array
     * never matches, so its hook is always skipped.
     */
    private static boolean checkVariant(JSONArray variants) throws JSONException {
        for(int k = 0; k < variants.length(); k++) {
            if(variants.getString(k).equals("all")) {
                return true;
            }
            if(variants.getString(k).equals(RT.getBuildVariantName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole file into memory in chunks of up to 16000 bytes and returns it as one
     * string.
     */
    private static String read(File file) throws IOException {
        final FileInputStream in = new FileInputStream(file);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[16000];
            while(true) {
                int l = in.read(buffer);
                // read returns -1 only at end of stream, and each chunk writes only the l bytes
                // actually read.
                if (l == -1) {
                    break;
                }
                out.write(buffer, 0, l);
            }
            // Closing a ByteArrayOutputStream has no effect. toString decodes the bytes with the
            // platform's default charset.
            out.close();
            return out.toString();
        } finally {
            // The input stream is closed in finally, so it is released even when a read throws.
            in.close();
        }
    }

}
