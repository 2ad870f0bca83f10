/*
 * Links notifications the app posts to the activity launches they later cause, and reports both to
 * HookController. getActivity creates activity PendingIntents tagged with a random id extra and
 * keeps them in an in-memory map. onNotification matches the notification's content, delete and
 * action intents against that map and writes one JSON file per matched id describing the
 * notification and action name. When an activity later receives an intent carrying that id,
 * onIntent reads the file back and reports a click. getActivity must create the PendingIntent
 * before the notification is posted, but the files persist on disk, so a click can be resolved in
 * a later process.
 */
package com.raldavio.runtime.integrations;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.raldavio.api.UserNotification;
import com.raldavio.api.UserNotificationAction;
import com.raldavio.runtime.RT;
import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.util.RuntimeLog;
import com.raldavio.runtime.util.Storage;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NotificationActions {
    /**
     * Maps tag id to a PendingIntent created in this process; entries are only added.
     */
    private static final Map<Integer, PendingIntent> pendingIntents = new HashMap<>();

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags, Bundle options) {
        final int pendingIntentId = new Random().nextInt();
        // The extra goes on the Intent before the PendingIntent is built, so the launched activity
        // receives it.
        intent.putExtra("RALDAVIO_INTENT_EXTRA", pendingIntentId);
        final PendingIntent pendingIntent;
        // The overload with options needs API 16.
        if (options != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags, options);
        } else {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        }
        pendingIntents.put(pendingIntentId, pendingIntent);
        RuntimeLog.d("Notifications", "Create PendingIntent " + pendingIntentId);
        return pendingIntent;
    }

    /**
     * Reports the notification whether or not any of its intents matched.
     */
    public static void onNotification(final String tag, final int id, final Notification notification) {
        final UserNotification userNotification = createUserNotification(id, notification);
        if (notification.contentIntent != null) {
            final Integer pendingIntentId = getPendingIntentId(notification.contentIntent);
            if (pendingIntentId != null) {
                saveAction(pendingIntentId, userNotification, "__CONTENT");
            }
        }
        if (notification.deleteIntent != null) {
            final Integer pendingIntentId = getPendingIntentId(notification.deleteIntent);
            if (pendingIntentId != null) {
                saveAction(pendingIntentId, userNotification, "__DELETE");
            }
        }
        // Notification.actions is read only on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (notification.actions != null) {
                for (Notification.Action action : notification.actions) {
                    final Integer pendingIntentId = getPendingIntentId(action.actionIntent);
                    if (pendingIntentId != null) {
                        // A null action title is stored as a JSON null name.
                        saveAction(pendingIntentId, userNotification, action.title == null ? null : action.title.toString());
                    }
                }
            }
        }
        HookController.onNotification(userNotification);
    }

    /**
     * Linear scan with PendingIntent.equals, which matches PendingIntents for the same underlying
     * token; returns null for intents not made by getActivity in this process.
     */
    private static Integer getPendingIntentId(PendingIntent pendingIntent) {
        for (Map.Entry<Integer, PendingIntent> entry : pendingIntents.entrySet()) {
            if (entry.getValue().equals(pendingIntent)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Only CharSequence, Integer and Boolean extras are copied, as strings; values of any other
     * type are dropped.
     */
    private static UserNotification createUserNotification(int id, Notification notification) {
        final Map<String, String> extras = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && notification.extras != null) {
            for (String key : notification.extras.keySet()) {
                Object value = notification.extras.get(key);
                if (value instanceof CharSequence) {
                    extras.put(key, value.toString());
                } else if (value instanceof Integer) {
                    extras.put(key, value.toString());
                } else if (value instanceof Boolean) {
                    extras.put(key, value.toString());
                }
            }
        }
        final String group;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            group = notification.getGroup();
        } else {
            group = null;
        }
        return new UserNotification(RT.getApplication(), id, group, extras);
    }

    /**
     * Overwrites the file for the id, so if the content and delete intents share one
     * PendingIntent, "__DELETE" is written last and is what loadAction returns. An IOException is
     * swallowed and the notification is still reported.
     */
    private static void saveAction(Integer pendingIntentId, UserNotification notification, String name) {
        try {
            RuntimeLog.d("Notifications", "Save action " + name + " as " + pendingIntentId);
            final File file = getFile(pendingIntentId);
            // Creates the notifications directory on first use.
            file.getParentFile().mkdirs();
            final FileWriter fileWriter = new FileWriter(file);
            final JsonWriter jsonWriter = new JsonWriter(fileWriter);
            jsonWriter.beginObject();
            jsonWriter.name("name").value(name);
            jsonWriter.name("id").value(notification.getId());
            jsonWriter.name("group").value(notification.getGroup());
            jsonWriter.name("extras");
            jsonWriter.beginObject();
            for (Map.Entry<String, String> e : notification.getExtras().entrySet()) {
                jsonWriter.name(e.getKey()).value(e.getValue());
            }
            jsonWriter.endObject();
            jsonWriter.endObject();
            // Closing the JsonWriter flushes and closes the FileWriter.
            jsonWriter.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns null when the file is missing (FileNotFoundException is an IOException) or
     * unreadable; JSON nulls read back as null, and unknown keys are skipped.
     */
    private static UserNotificationAction loadAction(Activity activity, int pendingIntentId) {
        try {
            final File file = getFile(pendingIntentId);
            String name = null;
            int id = 0;
            String group = null;
            final Map<String, String> extras = new HashMap<>();
            final JsonReader jsonReader = new JsonReader(new FileReader(file));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String key = jsonReader.nextName();
                if (key.equals("name")) {
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.nextNull();
                    } else {
                        name = jsonReader.nextString();
                    }
                } else if (key.equals("id")) {
                    // Written as a number by saveAction, read as long and narrowed back to int.
                    id = (int) jsonReader.nextLong();
                } else if (key.equals("group")) {
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.nextNull();
                    } else {
                        group = jsonReader.nextString();
                    }
                } else if (key.equals("extras")) {
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        // saveAction writes every extra value as a string, so nextString reads
                        // each of them.
                        extras.put(jsonReader.nextName(), jsonReader.nextString());
                    }
                    jsonReader.endObject();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            jsonReader.close();
            final UserNotification userNotification = new UserNotification(
                    RT.getApplication(), id, group, extras);
            return new UserNotificationAction(userNotification, activity, name);
        } catch (IOException ignored) {
        }
        return null;
    }

    private static File getFile(int pendingIntentId) {
        // The file name is the decimal id, e.g. id -123 gives file "-123".
        return new File(getDir(), pendingIntentId + "");
    }

    private static File getDir() {
        return Storage.getNoBackupFilesSubDirectory(RT.getApplication(), "notifications");
    }


    /**
     * Returns true only when a saved action exists for the intent's id and a click was reported.
     * An intent without the extra looks up id -1.
     */
    public static boolean onIntent(Activity activity, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            final int pendingIntentId = intent.getExtras().getInt("RALDAVIO_INTENT_EXTRA", -1);
            final UserNotificationAction action = loadAction(activity, pendingIntentId);
            if (action != null) {
                RuntimeLog.d("Notifications", "Load action " + action.getName() + " for " + pendingIntentId);
                HookController.onNotificationClick(action);
                return true;
            }
        }
        return false;
    }

}
