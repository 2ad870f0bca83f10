package com.jalnetra.wearlibrary.phone.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.jalnetra.util.DefaultSharedPreferences;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.ApplicationSettings;

/**
 * A settings screen over the app's default preferences; every change is handed to
 * ApplicationSettings, which sends the settings to the watch.
 */
public class SettingsActivityBase extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The resource id is read from the arguments, not taken through a constructor, so the
            // system can re-create the fragment.
            addPreferencesFromResource(getArguments().getInt("preferences"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.settingsToolbar));
    }

    /** Shows the preference screen of the given XML resource. */
    protected void setPreferences(int preferencesResId) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("preferences", preferencesResId);
        fragment.setArguments(arguments);
        // replace drops any fragment already shown, so calling again switches the screen.
        getFragmentManager().beginTransaction().replace(R.id.settingsContent, fragment).commit();
    }

    /** Return true to take over the change of the preference with this key; by default it is applied. */
    public boolean onInterceptChangePreference(String key) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only while resumed; changes made while paused are not forwarded from here.
        DefaultSharedPreferences.get(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring onResume, so the listener never outlives
        // the visible screen.
        DefaultSharedPreferences.get(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ApplicationSettings settings = Connection.get(this, ApplicationSettings.class);
        // Null until ApplicationSettings has been added to the Connection; the change is then not
        // forwarded.
        if (settings != null) {
            settings.onChangePreferences("", key);
        }
    }
}
