package com.jalnetra.util;

import android.content.Context;

public class AndroidHelper {

    /**
     * Return the application context, or the context itself when it has none.
     */
    public static Context getApplicationContext(final Context context) {
        // getApplicationContext() can return null; falling back keeps the result non-null.
        final Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }
}
