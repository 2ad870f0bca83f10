/*
 * Holds the current hook and receiver only while one closure call runs, so that getThis and
 * hasChanged, called from inside that closure, can see them.
 */
package com.raldavio.runtime.hooks;

import com.raldavio.runtime.eventdata.EventData;
import com.raldavio.runtime.integrations.CodeController;
import com.raldavio.runtime.probes.Event;
import com.raldavio.runtime.state.AppState;

public abstract class HookContextApiImpl implements com.raldavio.api.runtime.Runtime  {
    private Hook hook;
    private Object this_;


    /**
     * Clears hook in finally, even when the closure throws. hasChanged called outside withContext
     * therefore passes null to AppState.
     */
    public EventData withContext(Hook hook, Object[] args ,  HookClosure closure) throws Exception {
        try {
            this.hook = hook;
            return closure.getEventData(hook.getEvent(),args);
        } finally {
            this.hook = null;
        }
    }

    /**
     * Uses the same pattern for the receiver: getThis resolves _this through CodeController only
     * while the closure runs, and sees null afterwards.
     */
    public EventData withThis(Event event, Object[] args ,Object _this, HookClosure closure) throws Exception {
        try {
            this_ = _this;
            return closure.getEventData(event,args);
        } finally {
            this_ = null;
        }
    }


    @Override
    public <T> T getThis(Class<T> clazz) {
        return CodeController.getThis(this_,clazz);
    }


    @Override
    public boolean hasChanged(String subscriptId) {
        return AppState.hasChanged(hook, subscriptId);
    }


}
