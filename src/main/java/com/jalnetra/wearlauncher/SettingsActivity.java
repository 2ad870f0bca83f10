/*
 * Opens the launcher's settings screen from any activity and fills it with the launcher's
 * preference XML through the shared base screen.
 */
package com.jalnetra.wearlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetra.wearlibrary.phone.activities.SettingsActivityBase;

/** The launcher's settings, shared with the watch. */
public class SettingsActivity extends SettingsActivityBase {

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets the layout holding the container that the
        // preference fragment replaces.
        setPreferences(R.xml.preferences);
    }
}
