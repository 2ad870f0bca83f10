/*
 * A callback that runs with a Context its caller supplies.
 */
package com.jalnetra.util;

import android.content.Context;

public interface ContextRunnable {
    void run(Context context);
}
