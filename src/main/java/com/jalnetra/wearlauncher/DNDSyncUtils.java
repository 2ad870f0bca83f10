/*
 * Applies modes received from the peer to this device's notification and audio managers.
 */
package com.jalnetra.wearlauncher;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;

@ClassMetadata(clazz = -891415775384603965L, container = -891415775384603965L, user = true)
public class DNDSyncUtils
{
	@TargetApi(Build.VERSION_CODES.M)
	@MethodMetadata(method = -2169758249324531304L)
	public static void setDndMode(Context context, int dndMode)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// @TargetApi only quiets the lint check. The runtime check makes this a no-op below API
		// 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			notificationManager.setInterruptionFilter(dndMode);

	}

	@MethodMetadata(method = -2097823925338146117L)
	public static void setRingerMode(Context context, int ringMode)
	{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Silent is applied as received. Any other value, vibrate included, is replaced by this
		// device's saved non-silent mode.
		if (ringMode == AudioManager.RINGER_MODE_SILENT)
		{
			am.setRingerMode(ringMode);
		}
		else
		{
			am.setRingerMode(Settings.getNormalRingerMode(context));
		}

	}
}
