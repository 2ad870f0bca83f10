/*
 * Callback that builds an event's EventData from the hooked call's arguments.
 */
package com.raldavio.runtime.hooks;

import com.raldavio.runtime.eventdata.EventData;
import com.raldavio.runtime.probes.Event;

public interface HookClosure {
    public EventData getEventData(Event event, Object[] arguments) throws Exception;
}
