package com.jalnetra.util;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;

import java.util.ArrayList;
import java.util.List;

@ClassMetadata(clazz = 4804782254663865408L, container = 4804782254663865408L, user = true)
public class UserPresentBroadcastReceiver extends BroadcastReceiver {
    @FieldMetadata(field = -3060122951012440355L)
    private static List<ContextRunnable> runnables;

    @MethodMetadata(method = 1256830675939695276L)
    public UserPresentBroadcastReceiver() {
        super();
    }

    static {
        UserPresentBroadcastReceiver.runnables = new ArrayList<ContextRunnable>();
    }

    /**
     * Register a receiver for the user present broadcast.
     */
    @MethodMetadata(method = -190108151793248543L)
    public static void init(final Context context) {
        // register the broadcast receiver
        context.registerReceiver(new UserPresentBroadcastReceiver(),
                new IntentFilter("android.intent.action.USER_PRESENT"));
    }

    @Override
    @MethodMetadata(method = 1294801913494147893L)
    public void onReceive(final Context context, final Intent intent) {
        // Runnables run on the main thread in the order they were added, then the list is emptied,
        // so each runs at most once. One that throws stops the rest and leaves all of them queued.
        if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
            // when the user is present, execute all the runnables
            for (final ContextRunnable runnable : UserPresentBroadcastReceiver.runnables) {
                runnable.run(context);
            }
            // clear the runnables
            UserPresentBroadcastReceiver.runnables.clear();
        }
    }

    /**
     * Start the given activity when the user is present, (immediately if
     * already present).
     *
     * @param context the context to use to start the activity
     * @param intent  the intent to start when the user is present
     */
    @MethodMetadata(method = 5183746709337301248L)
    public static void startActivityWhenUserIsPresent(final Context context, final Intent intent) {
        final Context applicationContext = AndroidHelper
                .getApplicationContext(context);

        // An interactive screen counts as present even while the keyguard is still shown, so the
        // activity may start behind the lock screen.
        if (UserPresentBroadcastReceiver.isInteractive(applicationContext)) {
            try {
                applicationContext.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            // Nothing persists this list, so a queued activity is lost if the process dies before
            // the unlock broadcast arrives.
            UserPresentBroadcastReceiver.runnables.add(new ContextRunnable() {
                @Override
                @MethodMetadata(method = 2595283052090857445L)
                public void run(final Context context) {
                    try {
                        // Uses the context passed in with the broadcast. A missing target activity
                        // is only logged, both here and on the immediate path.
                        context.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Run the given {@link ContextRunnable} when the user is present,
     * (immediately if already present).
     *
     * @param context  the context to use to run the runnable
     * @param runnable the runnable to run when the user is present
     */
    @MethodMetadata(method = -2338637048150444752L)
    public static void runWhenUserIsPresent(final Context context, final ContextRunnable runnable) {
        if (UserPresentBroadcastReceiver.isInteractive(context)) {
            runnable.run(context);

        } else {
            // The list is not synchronized, so adding from a background thread while the broadcast
            // handler iterates can throw ConcurrentModificationException.
            runnables.add(runnable);
        }
    }

    /**
     * Return true if the device is interactive, determined through the
     * PowerManager.
     *
     * @param context the context to use to get the PowerManager
     * @return true if the device is interactive
     */
    @MethodMetadata(method = -1517445917067531855L)
    private static boolean isInteractive(final Context context) {
        // API 20 introduced isInteractive; older versions fall back to isScreenOn, which it
        // replaced.
        if (Build.VERSION.SDK_INT >= 20) {
            return ((PowerManager) context
                    .getSystemService(Context.POWER_SERVICE)).isInteractive();
        } else {
            return ((PowerManager) context
                    .getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
    }
}
