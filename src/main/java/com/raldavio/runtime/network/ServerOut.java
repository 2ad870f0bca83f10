/*
 * Turns recorded probe events into log entries queued on EventTransmission, after rate limiting
 * them. Each entry carries a fresh short random id, a timestamp from the monotonic generators
 * below, and the app, device, session and process identity from RuntimeHolder and
 * AtomicIdentifiers. When an event opens a new session, remembered audience property events are
 * replayed into it. Definition records for newly enabled events go through the same queue, and
 * flush hands the queue to the transmitter.
 */
package com.raldavio.runtime.network;

import com.raldavio.api.runtime.RuntimeHolder;
import com.raldavio.runtime.eventdata.EventData;
import com.raldavio.runtime.probes.Event;
import com.raldavio.runtime.probes.ProbesController;
import com.raldavio.runtime.state.AtomicIdentifiers;
import com.raldavio.runtime.util.MonotonicTimeStamp;
import com.raldavio.runtime.util.RuntimeLog;
import com.raldavio.runtime.util.UUIDUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerOut {

    /**
     * There are two separate generators. Times that the current generator does not consider past
     * go through it, and earlier times go through the backdated one, so late entries do not
     * disturb the current sequence.
     */
    private static MonotonicTimeStamp currentTimestamp = new MonotonicTimeStamp();
    private static MonotonicTimeStamp backdatedTimestamp = new MonotonicTimeStamp();
    /**
     * One throttle per event name, created on first use, each allowing 100 fires per 60 seconds.
     * The shared throttle below caps all names together at 1000 per 60 seconds.
     */
    private static Map<String, Throttle> eventThrottles = new HashMap<>();
    private static Throttle allEventsThrottle = new Throttle(60 * 1000, 1000);

    public static boolean flush(long flushTime) {
        return EventTransmission.flush(flushTime);
    }

    public static void logEvent(Event event, long nowTimeMillis,
            EventData eventData) {
        if (!eventThrottles.containsKey(event.getName())) {
            // avoid repeated events overwhelming audience
            eventThrottles.put(event.getName(), new Throttle(60 * 1000, 100));
        }
        // The per-name check runs first, so an event dropped by its own limit does not use up the
        // global budget. An event dropped by the global limit has already spent its per-name slot.
        if (!eventThrottles.get(event.getName()).fire()) {
            return;
        }
        if (!allEventsThrottle.fire()) {
            return;
        }
        RuntimeLog.d("Output", "(" + nowTimeMillis + ") Event: " + event.getName() + " " + eventData.toString());
        AtomicIdentifiers.GetSessionIdResult sessionIdResult = AtomicIdentifiers.getSessionIdForEvent(nowTimeMillis, eventData.isUserActive);
        if (sessionIdResult.isNewSessionId) {
            RuntimeLog.d("Properties", "Add properties for new session");
            List<AudienceProperties.PropertyEvent> events = AudienceProperties.getAll();
            // Only the newest 1000 property events are replayed; with 1500 stored, entries 500 to
            // 1499 are kept.
            if (events.size() > 1000) {
                events = events.subList(events.size() - 1000, events.size());
            }
            for (AudienceProperties.PropertyEvent propertyEvent : events) {
                RuntimeLog.d("Properties", "Property " + propertyEvent.eventName + " " + ProbesController.isEventDefined(propertyEvent.eventName) + " "
                        + (propertyEvent.time < sessionIdResult.newSessionHistoryTime));
                if (ProbesController.isEventDefined(propertyEvent.eventName)) {
                    // Only properties that are still defined and older than the new session's
                    // history cut-off are replayed. Each copy gets a fresh id and the current
                    // time, and keeps the original event id and time in its own fields.
                    if (propertyEvent.time < sessionIdResult.newSessionHistoryTime) {
                        EventTransmission.addEvent(new LogEntry(UUIDUtil.toShortString(UUID.randomUUID()), propertyEvent.eventName, propertyEvent.params, ensureMonotonicityAndConvertToMicros(nowTimeMillis),
                                event.getProbesBuildTime(), RuntimeHolder.get().getBuildVariantName(), RuntimeHolder.get().getAppVersionCode(), RuntimeHolder.get().getAppId(), AtomicIdentifiers.getDeviceId(),
                                sessionIdResult.sessionId, getProcessString(), propertyEvent.eventId, propertyEvent.time, -1));
                    }
                }
            }
        }
        String eventId = UUIDUtil.toShortString(UUID.randomUUID());
        EventTransmission.addEvent(new LogEntry(eventId, event.getName(), eventData, ensureMonotonicityAndConvertToMicros(nowTimeMillis), event.getProbesBuildTime(), RuntimeHolder.get()
                .getBuildVariantName(), RuntimeHolder.get().getAppVersionCode(), RuntimeHolder.get().getAppId(), AtomicIdentifiers.getDeviceId(), sessionIdResult.sessionId, getProcessString(), null, -1,
                -1));
        // Records this event as an audience property; a non-null return is an earlier property
        // event that this one displaces.
        AudienceProperties.PropertyEvent blockedEvent = AudienceProperties.put(eventId, event.getName(), eventData, nowTimeMillis);
        if (blockedEvent != null) {
            // We need to replay this event at session start because our event
            // is blocking it. The following code makes the playback happen
            // immediately if we have just started a new session if we can.
            AtomicIdentifiers.GetSessionIdResult currentSessionRes = AtomicIdentifiers.getCurrentSessionRes();
            // Replays only when a session exists and the displaced event predates its history
            // cut-off. The start time is multiplied by 1000 and 10,000,000 is subtracted, so a
            // start of 1,000,000 becomes 990,000,000.
            if (currentSessionRes != null && blockedEvent.time < currentSessionRes.newSessionHistoryTime) {
                // the blocked event is placed 10s before the session start
                EventTransmission.addEvent(new LogEntry(UUIDUtil.toShortString(UUID.randomUUID()), blockedEvent.eventName, blockedEvent.params, (currentSessionRes.newSessionStartTime) * 1000L - 10000000L,
                        event.getProbesBuildTime(), RuntimeHolder.get().getBuildVariantName(), RuntimeHolder.get().getAppVersionCode(), RuntimeHolder.get().getAppId(), AtomicIdentifiers.getDeviceId(),
                        currentSessionRes.sessionId, getProcessString(), blockedEvent.eventId, blockedEvent.time, -1));
            }
        }
    }

    public static void logEventDefinition(Event event, long nowTimeSeconds, long hookSequenceKeyArray) {
        RuntimeLog.d("Output", "(" + hookSequenceKeyArray + ") Event recording start: " + event.getName());
        // Definition entries use the time multiplied by 1000 directly, skipping the monotonic
        // generators. They use a fresh random session id instead of the current session, and the
        // hook sequence key goes in the last field.
        EventTransmission.addEvent(new LogEntry(UUIDUtil.toShortString(UUID.randomUUID()), event.getName(), new EventData(), nowTimeSeconds * 1000, event.getProbesBuildTime(), RuntimeHolder.get().getBuildVariantName(),
                RuntimeHolder.get().getAppVersionCode(), RuntimeHolder.get().getAppId(), AtomicIdentifiers.getDeviceId(), UUIDUtil.toShortString(UUID.randomUUID()), getProcessString(), null, -1,
                hookSequenceKeyArray));
    }

    public static void logEventError(Event event, long nowTimeMillis, Throwable e) {
        RuntimeLog.d("Output", "(" + nowTimeMillis + ") Event error: " + event.getName(), e);
    }

    private static String getProcessString() {
        String processName = RuntimeHolder.get().getProcessName().toString();
        // An empty process name is sent as null.
        if ("".equals(processName)) {
            return null;
        }
        return processName;
    }

    private static long ensureMonotonicityAndConvertToMicros(long time) {
        if (!currentTimestamp.isInThePast(time)) {
            return currentTimestamp.getMicros(time);
        } else {
            return backdatedTimestamp.getMicros(time);
        }
    }

}
