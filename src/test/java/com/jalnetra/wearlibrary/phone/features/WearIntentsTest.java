/*
 * Checks that a watch request on /wear_apps_grant_permission with a package name and a content URI
 * makes the phone call grantUriPermission for that package with read access. A ContextWrapper
 * records each grant as a string in place of asking Android.
 */
package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearIntentsTest {

    @Test
    public void watchAppGetsReadPermissionForTheUri() throws Exception {
        final List<String> grants = new ArrayList<>();
        // The application context, recording what Android is asked to grant.
        Context app = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper itself means code that switches to the application context
                // still reaches the override below; otherwise the grant would go to the real
                // application and not be recorded.
                return this;
            }

            @Override
            public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
                grants.add(toPackage + " " + uri + " " + modeFlags);
            }
        };
        startPhone(app);

        watchSends("/wear_apps_grant_permission", out -> {
            out.writeUTF("com.example.watchface");
            out.writeUTF("content://com.jalnetra.wearlauncher.files/face.png");
        });

        // Exactly one grant is expected, carrying only FLAG_GRANT_READ_URI_PERMISSION.
        assertEquals("[com.example.watchface content://com.jalnetra.wearlauncher.files/face.png "
                + Intent.FLAG_GRANT_READ_URI_PERMISSION + "]", grants.toString());
    }
}
