package com.jalnetra.googleapis;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's Google API providers: the activity hands them its results. Each provider
 * registers itself when created.
 */
public abstract class GoogleApiProviderBase {
    /**
     * Nothing removes a provider, so each one stays registered and reachable for the life of the
     * process.
     */
    private static final List<GoogleApiProviderBase> providers = new ArrayList<>();

    protected GoogleApiProviderBase() {
        synchronized (providers) {
            providers.add(this);
        }
    }

    protected void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    protected void handleRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Hands the result to the given provider, or to every provider when it is null. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, GoogleApiProviderBase provider) {
        // A given provider gets the result alone; with null, every registered provider sees it and
        // must check the request code itself.
        for (GoogleApiProviderBase each : provider != null ? List.of(provider) : providers()) {
            each.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (GoogleApiProviderBase provider : providers()) {
            provider.handleRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    private static List<GoogleApiProviderBase> providers() {
        synchronized (providers) {
            // Iterate over a copy, so a handler may create providers without the loop seeing a
            // changed list.
            return new ArrayList<>(providers);
        }
    }
}
