package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Wearable data layer's CapabilityClient: listeners hear when the stand-in watch
 * connects or goes away.
 */
public class CapabilityClient {

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        StandInWatch.get().capabilityListeners.put(listener, capability);
        return Tasks.forResult(null);
    }
}
