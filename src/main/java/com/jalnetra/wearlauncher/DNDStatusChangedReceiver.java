/*
 * Forwards local ringer and interruption-filter changes to the peer. While DND_SYNC_REQUESTED is
 * set, a broadcast of either action only clears it and sends nothing. A ringer change also records
 * the new mode in Settings unless it is silent.
 */
package com.jalnetra.wearlauncher;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;

@ClassMetadata(clazz = -1132538109911643000L, container = -1132538109911643000L, user = true)
public class DNDStatusChangedReceiver extends BroadcastReceiver
{

	@Override
	@MethodMetadata(method = -2015895138098946055L)
	public void onReceive(Context context, Intent intent)
	{
		if (!DNDState.DND_SYNC_REQUESTED)
		{
			if (intent.getAction().equals(android.media.AudioManager.RINGER_MODE_CHANGED_ACTION))
			{
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int mode = am.getRingerMode();
				// Only non-silent modes, such as vibrate or normal, are saved.
				// DNDSyncUtils.setRingerMode later restores this stored value.
				if (mode != AudioManager.RINGER_MODE_SILENT)
					Settings.saveNormalRingerMode(context, mode);
				DNDState.sendRingerModeInfo(context, mode);
			}
			if (intent.getAction().equals(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED))
			{
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				// Below API 23 the interruption filter cannot be read, so it is sent as unknown.
				int dndMode = NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					dndMode = notificationManager.getCurrentInterruptionFilter();

				DNDState.sendDndInfo(context, dndMode);
			}
		}
		else
			DNDState.DND_SYNC_REQUESTED = false;

	}
}
