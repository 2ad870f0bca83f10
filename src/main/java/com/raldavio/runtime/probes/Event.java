/*
 * Holds a probe event's name, the build time of the probes that defined it, and the hooks attached
 * to it. addHook creates a hook bound to this event and adds it to the list that getHooks returns
 * directly.
 */
package com.raldavio.runtime.probes;

import com.raldavio.runtime.hooks.Hook;

import java.util.ArrayList;
import java.util.List;

public class Event {
    private String name;
    private long probesBuildTime;
    private List<Hook> hooks = new ArrayList<Hook>();

    public Event(String name, long probesBuildTime) {
        this.name = name;
        this.probesBuildTime = probesBuildTime;
    }

    public String getName() {
        return name;
    }

    public Hook addHook() {
        Hook hook = new Hook(this);
        hooks.add(hook);
        return hook;
    }

    public List<Hook> getHooks() {
        return hooks;
    }

    public long getProbesBuildTime() {
        return probesBuildTime;
    }

}
