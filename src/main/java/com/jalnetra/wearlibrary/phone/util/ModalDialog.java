package com.jalnetra.wearlibrary.phone.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * A dialog that a subclass builds in onCreateDialog and that is shown over an activity. It is no
 * fragment, so anonymous subclasses show as they are.
 */
public class ModalDialog {
    private Activity activity;

    public ModalDialog() {
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Set before onCreateDialog runs, so a subclass can call getActivity inside it.
     */
    public void show(Activity activity) {
        this.activity = activity;
        // There is no saved state; a dialog is always built fresh.
        onCreateDialog(null).show();
    }
}
