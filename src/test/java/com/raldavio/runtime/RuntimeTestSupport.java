package com.raldavio.runtime;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.raldavio.runtime.network.ServerOut;

import org.json.JSONObject;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts the runtime as PhoneApplication does and reads what it wrote for upload. */
public final class RuntimeTestSupport {
    /**
     * StartGatesGoneFileTest expects the gone file at "gone/v1alpha1" for this URL, so a change to
     * the URL's version segment must also change that test.
     */
    public static final String INGEST_URL = "https://ingest.raldavio.com/api/report/v1alpha1/data/project/YOUR_PROJECT_ID";

    /** Grants what the manifest asks for, as an install on a device does for these permissions. */
    public static void grantManifestPermissions(Context app) throws Exception {
        // GET_PERMISSIONS is needed here; without that flag requestedPermissions is not filled in.
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf((Application) app.getApplicationContext()).grantPermissions(requested);
    }

    /** Puts the probes file where ProbesController reads a downloaded one (main process), then starts the runtime. */
    public static void start(Context app, String probesJson) throws Exception {
        // The probes file has to be on disk and the permissions granted before the runtime starts.
        // StartGatesNoInternetTest shows the runtime stays off when INTERNET is missing at start.
        writeProbes(app, "public.current.probes", probesJson);
        grantManifestPermissions(app);
        onContext(app);
    }

    public static void writeProbes(Context app, String fileName, String probesJson) throws Exception {
        // The runtime reads downloaded probes from this folder. mkdirs may return false when the
        // folder already exists, which is fine.
        File dir = new File(storage(app), "probes_");
        dir.mkdirs();
        Files.write(new File(dir, fileName).toPath(), probesJson.getBytes(StandardCharsets.UTF_8));
    }

    /** RT.onContext with PhoneApplication's arguments. */
    public static void onContext(Context app) {
        // storage() builds its folder name from the same "45e26aea" string. Tests read files
        // there, so keep the two equal.
        RT.onContext(app, 1614865729297L, "launcherMobileRelease", "45e26aea", true, false,
                "https://probes.raldavio.com/project/YOUR_PROJECT_ID/audience/dev/current.probes",
                "https://probes.raldavio.com/project/YOUR_PROJECT_ID/audience/public/current.probes",
                INGEST_URL);
    }

    public static File storage(Context app) {
        return new File(app.getNoBackupFilesDir(), "raldavio_45e26aea");
    }

    /** One event of the probes file format with a single hook; valueCode may be empty. */
    public static String event(String name, String type, String hookFields, String parameters, String valueCode) {
        // Nothing is escaped, so no argument may contain a quote. hookFields and parameters are
        // pasted in as raw JSON members and may be empty.
        return "{\"eventName\": \"" + name + "\", \"hooks\": [{\"type\": \"" + type + "\", \"variants\": [\"all\"], "
                + (hookFields.isEmpty() ? "" : hookFields + ", ")
                + "\"parameterExpressions\": [" + parameters + "], \"outcomeExpression\": {}, "
                + "\"outcomeCurrencyExpression\": {}, \"valueExpression\": {\"code\": [" + valueCode + "]}, \"conditionExpression\": {}}]}";
    }

    /** Starts the runtime with one event whose value is the hook's argument at the index. */
    public static void startWithEvent(Context app, String eventName, String type, String hookFields, int valueIndex) throws Exception {
        // The value code loads hook argument valueIndex and returns it. For example, 0 gives the
        // first argument as the event's value.
        start(app, "{\"buildTime\": 1700000000000, \"events\": [" + event(eventName, type, hookFields, "",
                "{\"opCode\": \"load\", \"index\": " + valueIndex + "}, {\"opCode\": \"return\"}") + "]}");
    }

    /** The summaries of the named event's lines, in order (event definitions left out). */
    public static List<String> summaries(Context app, String eventName) throws Exception {
        List<String> summaries = new ArrayList<>();
        for (JSONObject line : flushedLines(app)) {
            // Lines with recordingStartTimestamp are event definitions. A line without a summary
            // still counts and adds null.
            if (eventName.equals(line.optString("eventName")) && !line.has("recordingStartTimestamp")) {
                summaries.add(line.optString("summary", null));
            }
        }
        return summaries;
    }

    /** Texts of the notifications posted so far, after the main looper ran what was queued. */
    public static List<String> notificationTexts(Context app) {
        // Notifications posted through the main looper only show up after it is idled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            // A notification without text gives the string "null", not a null entry.
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** Closes the pending upload file and returns every line written for upload. */
    public static List<JSONObject> flushedLines(Context app) throws Exception {
        // Closes the pending file so its lines are on disk before the folder is read.
        ServerOut.flush(1500);
        List<JSONObject> lines = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet, which is read as no files.
        // Lines are in file order, and listFiles does not promise any order across files.
        File[] files = new File(storage(app), "logfiles-outgoing").listFiles((d, n) -> n.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            for (String line : Files.readAllLines(file.toPath())) {
                // Each line must hold exactly one JSON object; a blank line throws JSONException.
                lines.add(new JSONObject(line));
            }
        }
        return lines;
    }

    /** How many upload files wait in the outgoing folder. */
    public static int outgoingFiles(Context app) {
        File[] files = new File(storage(app), "logfiles-outgoing").listFiles((d, n) -> n.endsWith(".json"));
        // Does not flush, so it counts only what is already on disk.
        return files == null ? 0 : files.length;
    }

    /** The first line of the named event carrying the given key, or null. */
    public static JSONObject find(List<JSONObject> lines, String eventName, String key) {
        for (JSONObject line : lines) {
            if (eventName.equals(line.optString("eventName")) && line.has(key)) {
                return line;
            }
        }
        return null;
    }
}
