/*
 * Asks the watch whether its app is standalone, then checks that the answer's message path alone,
 * with an empty body, sets CompanionApp's private flag to true or to false. The flag is read by
 * reflection from the instance that Connection holds.
 */
package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalnetra.wearlibrary.phone.connection.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CompanionAppTest {

    @Test
    public void standaloneQueryIsAnsweredByTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startPhone(app);

        CompanionApp.queryStandaloneWatchApp(app);
        watchReceives("/companionapp_query_standalone");
        // A null Fill writes only the serialization stream header, so the path is all that tells
        // the phone the answer.
        watchSends("/companionapp_watchapp_standalone", null);
        assertEquals(true, standalone(app));
        watchSends("/companionapp_watchapp_companion", null);
        assertEquals(false, standalone(app));
    }

    // The flag has no reader in this app yet.
    private static Object standalone(Application app) throws Exception {
        // The field is looked up by its name, so renaming hasStandaloneWatchApp breaks this test
        // without a compile error.
        Field field = CompanionApp.class.getDeclaredField("hasStandaloneWatchApp");
        field.setAccessible(true);
        return field.get(Connection.get(app, CompanionApp.class));
    }
}
