package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Wearable data layer's NodeClient: the stand-in watch while it is connected. */
public class NodeClient {

    public Task<List<Node>> getConnectedNodes() {
        StandInWatch watch = StandInWatch.get();
        return Tasks.forResult(watch.isConnected() ? Collections.singletonList(watch.node) : Collections.emptyList());
    }
}
