/*
 * Checks how the identifier API names views and plain strings. A view showing an app string or a
 * framework string is named by that string's resource name. A view showing any other text is named
 * "unknown". Such text passed as a plain string becomes "Text_" followed by 16 lowercase hex
 * digits. The runtime starts with no events because only naming is tested.
 */
package com.raldavio.runtime.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.Button;

import com.jalnetra.wearlauncher.R;
import com.raldavio.api.Api;
import com.raldavio.runtime.RuntimeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceNamesTest {

    @Test
    public void viewsAreNamedByTheirStringResourceOrAnonymisedText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": []}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // App strings (listed in res.dat.jet) and framework strings name the view showing them.
        assertEquals("menu_settings", Api.getIdentifier(button(activity, activity.getString(R.string.menu_settings))));
        assertEquals("cancel", Api.getIdentifier(button(activity, activity.getString(android.R.string.cancel))));
        // A plain string equal to an app string resolves to the same resource name as a view
        // showing it.
        assertEquals("menu_settings", Api.getIdentifier(activity.getString(R.string.menu_settings)));
        // Other text never goes out as it is.
        assertEquals("unknown", Api.getIdentifier(button(activity, "Jane's watch 42")));
        // Only the format is checked, so the test does not depend on the digits the runtime
        // computes from the text.
        assertTrue(Api.getIdentifier("Jane's watch 42").matches("Text_[0-9a-f]{16}"));
    }

    /**
     * Makes the button the activity's entire content, so it is attached to the window when it is
     * named.
     */
    private static Button button(Activity activity, String text) {
        Button button = new Button(activity);
        button.setText(text);
        activity.setContentView(button);
        return button;
    }
}
