/*
 * Shows the watch app's install status as one line of text with clickable links, filled by the
 * InstallStatus feature found through the connection. update starts a check, and each status the
 * callback reports replaces the text.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.activities.CompanionAppActivityBase;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.InstallStatus;

public class CompanionAppActivityStatusCard extends LinearLayout {

    private TextView statusTextView;

    public CompanionAppActivityStatusCard(Context context) {
        super(context);
        init();
    }

    private void init() {
        statusTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.activity_app_status_card, null);
        // Without this movement method, links in the status message would not respond to taps.
        statusTextView.setMovementMethod(LinkMovementMethod.getInstance());
        addView(statusTextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void update(CompanionAppActivityBase companionAppActivity, int watchAppVersion, final int watchAppName) {
        getInstallStatus().checkInstallStatus(watchAppVersion, watchAppName, new InstallStatus.Callback() {
            @Override
            public void onStatusChanged(int status, String message, String manualInstallLabel) {
                // Each report overwrites the previous text, so the latest message is what stays on
                // screen.
                statusTextView.setText(message);
            }
        });
    }

    private InstallStatus getInstallStatus() {
        // The feature is looked up by its class on each call instead of being kept in a field.
        return Connection.get(getContext(), InstallStatus.class);
    }

}
