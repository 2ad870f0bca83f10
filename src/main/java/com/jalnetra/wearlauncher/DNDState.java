/*
 * Keeps do-not-disturb and ringer mode in step with a peer device over the wear Connection. init
 * registers DNDStatusChangedReceiver for both broadcasts and stores the context. The receiver
 * pushes local changes through the static send methods as one int under "dnd_sync" or
 * "ringer_mode_sync". onMessageReceived applies incoming values through DNDSyncUtils, so init must
 * run before any message arrives. The static flag DND_SYNC_REQUESTED links the incoming and
 * outgoing paths.
 */
package com.jalnetra.wearlauncher;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;

import java.io.IOException;

@ClassMetadata(clazz = 3372264097433080740L, container = 3372264097433080740L, user = true)
public class DNDState implements Connection.Protocol
{
	/**
	 * Set after a remote ringer mode is applied, so that the receiver drops the next broadcast
	 * instead of sending that change back. The receiver clears it again.
	 */
	@FieldMetadata(field = -1340534899842974181L)
	public static boolean DND_SYNC_REQUESTED = false;

	/**
	 * Stored by init and read by onMessageReceived. It is null until init has run.
	 */
	@FieldMetadata(field = -2678666070545636121L)
	private Context context;

	@Override
	@MethodMetadata(method = 550383236639940204L)
	public void init(Context context, Connection connection)
	{
		this.context = context;
		// The interruption filter broadcast reaches only receivers registered at run time.
		IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
		context.registerReceiver(new DNDStatusChangedReceiver(), filter);
	}

	@Override
	@MethodMetadata(method = 4574472733561446401L)
	public void onConnected()
	{

	}

	@Override
	@MethodMetadata(method = -7424097239442859515L)
	public void onMessageReceived(String sourceNodeId, String action, Connection.MessageInputStream mis) throws Exception
	{
		// Each payload is a single int, read in the same way the send methods write it. Any other
		// action is ignored.
		if ("dnd_sync".equals(action))
		{
			int dndMode = mis.readInt();
			DNDSyncUtils.setDndMode(context, dndMode);
		}
		else if ("ringer_mode_sync".equals(action))
		{
			int ringMode = mis.readInt();
			DNDSyncUtils.setRingerMode(context, ringMode);
			// Only the ringer path sets the flag, and it does so after the mode has been applied.
			DND_SYNC_REQUESTED = true;
		}
	}

	@Override
	@MethodMetadata(method = -1828081255118032144L)
	public void onChannelOpened(String sourceNodeId, String action, Connection.ChannelInputStream cis, Connection.ChannelOutputStream cos) throws Exception
	{

	}

	@MethodMetadata(method = 2013988996978364225L)
	public static void sendDndInfo(Context context, final int dndMode)
	{
		// The mode is captured by the anonymous provider and written as one int when the
		// connection asks for the payload. The target node is passed as null.
		Connection.sendTo(context, null, "dnd_sync", new Connection.MessageDataProvider()
		{

			@Override
			@MethodMetadata(method = -1071025034744677552L)
			public void fillData(Connection.MessageOutputStream mos) throws IOException
			{
				mos.writeInt(dndMode);
			}
		});

	}

	@MethodMetadata(method = 1208844992618895213L)
	public static void sendRingerModeInfo(Context context, final int ringMode)
	{
		Connection.sendTo(context, null, "ringer_mode_sync", new Connection.MessageDataProvider()
		{

			@Override
			@MethodMetadata(method = -592731150282906373L)
			public void fillData(Connection.MessageOutputStream mos) throws IOException
			{
				mos.writeInt(ringMode);
			}
		});

	}

}
