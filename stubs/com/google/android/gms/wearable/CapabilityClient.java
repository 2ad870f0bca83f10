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

    /** The stand-in watch offers every capability, so each listener hears of it. */
    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        StandInWatch.get().capabilityListeners.add(listener);
        return Tasks.forResult(null);
    }
}
