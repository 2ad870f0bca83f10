/*
 * Checks that probe expressions can call into the Api facade while a hooked method runs. Two
 * events hook entry to the member named by MEMBER. Their parameter expressions load the hooked
 * call's arguments or call Api methods such as hasChanged, isFirstEvent, this_, getIdentifier and
 * the runtime diagnostics. Three calls to Settings.saveNormalRingerMode fire both events, and
 * values() reads the recorded parameters back from the upload files. CodeController.getThis and
 * Api.getAppName are then checked directly.
 */
package com.raldavio.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.jalnetra.wearlauncher.Settings;
import com.raldavio.api.Api;
import com.raldavio.runtime.integrations.CodeController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiFacadeTest {

    /**
     * Hook target shared by both events; the same two hashes appear in MethodProbesTest for the
     * ringer-mode hook.
     */
    private static final String MEMBER =
            "\"member\": {\"containerHash\": \"6053805268693776872\", \"methodHash\": \"1769636738047471360\"}";

    /**
     * Builds an invoke instruction for the expression code, with the member given as owner, name
     * and JVM descriptor, as in "com/raldavio/api/Api isFirstEvent ()Z".
     */
    private static String invoke(String spec) {
        return "{\"opCode\": \"invoke\", \"memberSpec\": \"" + spec + "\", \"classHash\": \"0\", \"memberHash\": \"0\"}";
    }

    /**
     * Wraps the given instructions into one named parameter expression and appends the return
     * instruction the code list needs to end with.
     */
    private static String parameter(String name, String code) {
        return "{\"name\": \"" + name + "\", \"code\": [" + code + ", {\"opCode\": \"return\"}]}";
    }

    @Test
    public void probeExpressionsReachTheApiFacade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.start(app, "{\"buildTime\": 1700000000000, \"events\": ["
                + RuntimeTestSupport.event("mode_changed", "on_method_enter", MEMBER, parameter("changed",
                        "{\"opCode\": \"load\", \"index\": 2}, " + invoke("com/raldavio/api/Api hasChanged (J)Z")), "")
                + "," + RuntimeTestSupport.event("mode_first", "on_method_enter", MEMBER,
                        parameter("first", invoke("com/raldavio/api/Api isFirstEvent ()Z")) + ","
                        + parameter("self", "{\"opCode\": \"class\", \"classSpec\": \"com/jalnetra/wearlauncher/Settings\", \"classHash\": \"0\"}, "
                                + invoke("com/raldavio/api/Api this_ (Ljava/lang/Class;)Ljava/lang/Object;")) + ","
                        + parameter("who", "{\"opCode\": \"load\", \"index\": 1}, "
                                + invoke("com/raldavio/api/Api getIdentifier (Ljava/lang/Object;)Ljava/lang/String;")) + ","
                        + parameter("probesLoadAttempted", invoke("com/raldavio/api/Api getRuntimeDiagnostics ()Lcom/raldavio/api/RuntimeDiagnostics;")
                                + ", " + invoke("com/raldavio/api/RuntimeDiagnostics hasInitialProbesLoadAttempted ()Z")), "")
                + "]}");

        // Modes 2, 2, 3: the repeated 2 lets hasChanged report false once, and the third call
        // shows isFirstEvent stays false after the first event.
        Settings.saveNormalRingerMode(app, 2);
        Settings.saveNormalRingerMode(app, 2);
        Settings.saveNormalRingerMode(app, 3);

        List<JSONObject> lines = RuntimeTestSupport.flushedLines(app);
        // "changed" loads argument index 2, the mode: 2 is new, 2 again is unchanged, 3 is a
        // change.
        assertEquals("[true, false, true]", values(lines, "mode_changed", "changed").toString());
        assertEquals("[true, false, false]", values(lines, "mode_first", "first").toString());
        // "who" loads argument index 1, the Application passed in, and getIdentifier describes it
        // by its class; only the first event's value is compared.
        assertEquals("[Object of class android.app.Application]", values(lines, "mode_first", "who").subList(0, 1).toString());
        assertEquals("[true]", values(lines, "mode_first", "probesLoadAttempted").subList(0, 1).toString());
        // A static method has no receiver: this_ gives nothing and the parameter is left out.
        assertEquals("[]", values(lines, "mode_first", "self").toString());
        // An inner instance without a ParentRef field leads to its enclosing instance.
        Runnable inner = new Runnable() { public void run() { ApiFacadeTest.this.hashCode(); } };
        assertSame(this, CodeController.getThis(inner, ApiFacadeTest.class));
        // An app without a label is named by its package.
        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = null;
        assertEquals(app.getPackageName(), Api.getAppName());
    }

    /**
     * Collects the named parameter from every line of the event that has params, in line order; a
     * line without that parameter adds nothing. Each value is a JSON object with one typed field,
     * such as booleanValue or stringValue, so the first key's value is taken.
     */
    private static List<Object> values(List<JSONObject> lines, String eventName, String key) throws Exception {
        List<Object> values = new ArrayList<>();
        for (JSONObject line : lines) {
            if (eventName.equals(line.getString("eventName")) && line.has("params")) {
                for (int i = 0; i < line.getJSONArray("params").length(); i++) {
                    JSONObject param = line.getJSONArray("params").getJSONObject(i);
                    if (param.getString("key").equals(key)) {
                        JSONObject value = param.getJSONObject("value");
                        values.add(value.get(value.keys().next()));
                    }
                }
            }
        }
        return values;
    }
}
