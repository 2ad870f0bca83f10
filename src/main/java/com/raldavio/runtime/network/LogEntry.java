/*
 * Holds one event with its app, device, session and process identifiers, and builds a JSON object
 * from it. toJsonObject leaves out optional fields that are unset and writes long timestamps as
 * decimal strings. Parameters become key/value pairs with one typed value each. Exception chains
 * and UI scenes are first serialized to JSON text and then stored as string fields.
 */
package com.raldavio.runtime.network;

import android.util.Pair;

import com.raldavio.runtime.eventdata.EventData;
import com.raldavio.runtime.eventdata.UIScene;
import com.raldavio.runtime.eventdata.UISceneWidget;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry {
    /**
     * Zero means unset; toJsonObject leaves the key out.
     */
    public long timestampMicros;
    public String applicationId;
    public String variantName;
    public String deviceId;
    public String sessionId;
    public String eventName;
    /**
     * toJsonObject reads params.paramsMap, so params must be set first; the no-argument
     * constructor leaves it null.
     */
    public EventData params;
    public int appVersionCode;
    /**
     * Always written as a string, even when zero.
     */
    public long probesBuildTime;
    public long propertyEventTime; // Negative values are left out of the JSON.
    public String eventId;
    public String processName;
    public String propertyEventId;
    public long recordingStartTime; // Negative values are left out of the JSON.

    public LogEntry() {
    }

    public LogEntry(EventData params) {
        this.params = params;
    }

    /**
     * applicationId and variantName are turned into Strings with toString, so both must be
     * non-null; the other strings are stored as given.
     */
    public LogEntry(String eventId, String eventName, EventData params, long timestampMicros, long probesBuildTime, CharSequence variantName, int appVersionCode, CharSequence applicationId, String deviceId, String sessionId, String processName, String propertyEventId, long propertyEventTime, long recordingStart) {
        this.params = params;
        this.timestampMicros = timestampMicros;
        this.probesBuildTime = probesBuildTime;
        this.applicationId = applicationId.toString();
        this.appVersionCode = appVersionCode;
        this.variantName = variantName.toString();
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.processName = processName;
        this.eventName = eventName;
        this.eventId = eventId;
        this.propertyEventId = propertyEventId;
        this.propertyEventTime = propertyEventTime;
        this.recordingStartTime = recordingStart;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        // putOpt skips null values, so a zero timestamp drops the key; any other value is written
        // as a decimal string, for example 1500000 becomes "1500000".
        object.putOpt("timestampMicros", timestampMicros == 0 ? null : Long.toString(timestampMicros));
        object.putOpt("variantName", variantName);
        // An int is never null, so appVersionCode is written even when it is 0.
        object.putOpt("appVersionCode",appVersionCode);
        object.putOpt("applicationId", applicationId);
        object.putOpt("deviceId", deviceId);
        object.putOpt("sessionId", sessionId);
        object.putOpt("eventId", eventId);
        object.putOpt("processName", processName);
        object.putOpt("eventName", eventName);
        object.putOpt("propertyEventId", propertyEventId);
        // Unlike timestampMicros, zero is kept here; only negative values drop the key.
        object.putOpt("propertyEventTimestamp", propertyEventTime < 0 ? null : Long.toString(propertyEventTime));
        object.putOpt("recordingStartTimestamp", recordingStartTime < 0 ? null : Long.toString(recordingStartTime));
        object.putOpt("probesTimestamp", Long.toString(probesBuildTime));

        // The params array is added only when the map has entries, and it can still end up empty
        // if every value has no field set.
        if (!this.params.paramsMap.isEmpty()) {
            JSONArray params = new JSONArray();
            object.put("params", params);
            for (Map.Entry<String, ParamValue> stringParamValueEntry : this.params.paramsMap.entrySet()) {
                JSONObject param = new JSONObject();
                ParamValue paramValue = stringParamValueEntry.getValue();
                JSONObject paramValueObj = new JSONObject();
                // One typed field is written, checked in this order, so a value with several
                // fields set reports only the first; a value with none is skipped, key included.
                if (paramValue.stringValue != null) {
                    paramValueObj.put("stringValue", paramValue.stringValue);
                } else if (paramValue.longValue != null) {
                    paramValueObj.put("longValue", paramValue.longValue);
                } else if (paramValue.doubleValue != null) {
                    paramValueObj.put("doubleValue", paramValue.doubleValue);
                } else if (paramValue.booleanValue != null) {
                    paramValueObj.put("booleanValue", paramValue.booleanValue);
                } else {
                    continue;
                }
                param.put("key", stringParamValueEntry.getKey());
                param.put("value", paramValueObj);
                params.put(param);
            }
        }

        object.putOpt("summary", this.params.summary);
        object.putOpt("isAudienceProperty", this.params.isProperty);
        object.putOpt("isUserAction", this.params.isUserActive);
        object.putOpt("isScreenView", this.params.isScreenView);
        object.putOpt("isInstall", this.params.isInstall);
        object.putOpt("isOutcome", this.params.isOutcome);
        // revenueMicros is written only when a currency is set, so an amount without a currency is
        // dropped.
        object.putOpt("revenueMicros", this.params.revenueCurrency != null ? Long.valueOf(this.params.revenueMicros) : null);
        object.putOpt("revenueCurrency", this.params.revenueCurrency);
        object.putOpt("isCrash", this.params.isCrash);
        object.putOpt("isFatalCrash", this.params.isFatalCrash);
        // The exception and the scene go in as JSON text stored in string fields, not as nested
        // objects.
        object.putOpt("exception", toJsonString(this.params.exception, this.params.exceptionRootLocation));
        object.putOpt("uiScene", toJsonString(this.params.uiScene));

        return object;
    }

    /**
     * Serializes the exception and its cause chain; when a root-location pair is given, it adds
     * that frame and the class name of the throwable held in pair.first.
     */
    private String toJsonString(Throwable exception, Pair<Throwable, StackTraceElement> rootCauseFrame) throws JSONException {
        if (exception == null) {
            return null;
        }
        JSONObject object = toJsonObject(exception);
        if (rootCauseFrame != null) {
            object.putOpt("exceptionRootLocation", toJsonObject(rootCauseFrame.second));
            object.putOpt("exceptionRootClassName", rootCauseFrame.first.getClass().getName());
        }
        return object.toString();
    }

    /**
     * Recurses through getCause, so each cause becomes a nested "cause" object inside the one
     * before it.
     */
    private JSONObject toJsonObject(Throwable e) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("exceptionClassName", e.getClass().getName());
        // org.json's put removes the key when the value is null, so an exception without a message
        // has no "message" key.
        object.put("message", e.getMessage());
        JSONArray stackTrace = new JSONArray();
        if (e.getStackTrace() != null) {
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                stackTrace.put(toJsonObject(stackTraceElement));
            }
        }
        object.put("stackTrace", stackTrace);
        if (e.getCause() != null) {
            object.put("cause", toJsonObject(e.getCause()));
        }
        return object;
    }

    private JSONObject toJsonObject(StackTraceElement e) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("className", e.getClassName());
        object.put("methodName", e.getMethodName());
        object.put("fileName", e.getFileName());
        // getLineNumber is negative when the line is unknown, for example -2 for a native method.
        object.put("line", e.getLineNumber());
        return object;
    }

    /**
     * Copies the scene's fields as they are; null widget slots stay as JSON null entries, so array
     * positions match scene.widgets.
     */
    private String toJsonString(UIScene scene) throws JSONException {
        if (scene == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        object.put("deviceWidth", scene.deviceWidth);
        object.put("deviceHeight", scene.deviceHeight);
        object.put("imeHeight", scene.imeHeight);
        object.put("isWatch", scene.isWatch);
        object.put("pressedBackKey", scene.pressedBackKey);
        object.put("pressedKey", scene.pressedKey);
        object.put("touchX", scene.touchX);
        object.put("touchY", scene.touchY);
        object.put("touchX2", scene.touchX2);
        object.put("touchY2", scene.touchY2);
        JSONArray widgets = new JSONArray();
        for (UISceneWidget widget : scene.widgets) {
            if (widget != null) {
                JSONObject widgetObj = new JSONObject();
                widgetObj.put("x", widget.x);
                widgetObj.put("y", widget.y);
                widgetObj.put("width", widget.width);
                widgetObj.put("height", widget.height);
                widgetObj.put("fill", widget.fill);
                widgetObj.put("text", widget.text);
                widgetObj.put("textAlignTop", widget.textAlignTop);
                widgets.put(widgetObj);
            } else {
                // The cast selects put(Object), which appends a null entry and keeps the widget
                // indexes aligned.
                widgets.put((Object) null);
            }
        }
        object.put("widgets", widgets);
        return object.toString();
    }
}
