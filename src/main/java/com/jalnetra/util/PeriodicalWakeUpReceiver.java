/*
 * Relays the "com.jalnetra.RUNNING_ALARM" broadcast to one static OnRunningListener, running its
 * callback through a static Handler rather than directly inside onReceive.
 */
package com.jalnetra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;

@ClassMetadata(clazz = -3215245156376508528L, container = -3215245156376508528L, user = true)
public class PeriodicalWakeUpReceiver extends BroadcastReceiver {
    @FieldMetadata(field = -3584652642636583760L)
    private static Handler handler;
    @FieldMetadata(field = -1845827567339670496L)
    private static OnRunningListener listener;

    @MethodMetadata(method = 321366522295876289L)
    public PeriodicalWakeUpReceiver() {
        super();
    }

    @Override
    @MethodMetadata(method = 1381309314245822520L)
    public void onReceive(final Context context, final Intent intent) {
        // Any other action, or no listener set, leaves the broadcast ignored.
        if (intent.getAction().equals("com.jalnetra.RUNNING_ALARM")
                && listener != null) {
            handler.post(new Runnable() {
                @Override
                @MethodMetadata(method = -1905632685523611688L)
                public void run() {
                    listener.onRunning();
                }
            });
        }
    }

    @ClassMetadata(clazz = 1726969230581126832L, container = 1726969230581126832L, user = true)
    public interface OnRunningListener {
        @MethodMetadata(method = -2214772635823907832L)
        void onRunning();
    }
}
