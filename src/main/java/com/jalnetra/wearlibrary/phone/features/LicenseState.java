/*
 * Keeps a persistent, one-way license flag pair ("Licensed" and "FlatBundle") in private shared
 * preferences and syncs it with a connected peer over message paths. On connect it sends
 * "/license_query"; a peer answering a query replies on "/license_update" with two booleans read
 * from local preferences. A received update that has either boolean set is applied on the
 * handler's thread, silently, so it is not broadcast back. Local callers use the public static
 * methods to record a license, read the flags, and register one listener. That listener is held on
 * the instance that Connection.get returns.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelOutputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.MessageDataProvider;
import com.jalnetra.wearlibrary.phone.connection.Connection.MessageInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.MessageOutputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.Protocol;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.OnEnterToggle;
import com.raldavio.runtime.OnThrowToggle;
import com.raldavio.runtime.RT;

import java.io.IOException;

@ClassMetadata(clazz = 141153472847673279L, container = 141153472847673279L, user = true)
public class LicenseState implements Protocol {
	@FieldMetadata(field = 3260675257233183075L)
	private Context context;
	/**
	 * Created in init, so it posts to the looper of the thread that called init; onMessageReceived
	 * needs init to have run first.
	 */
	@FieldMetadata(field = -2480214786421245840L)
	private Handler handler;
	/**
	 * Single slot; each call to the static setter replaces the previous listener.
	 */
	@FieldMetadata(field = 606215928595237753L)
	private OnUpdateLicensedListener onUpdateLicensedListener;
	
	@Override
	@MethodMetadata(method = 5379160458309405588L)
	public void init(Context context, Connection connection) {
		// Every method here reports entry and any throwable to RT when the matching static toggle
		// is set, then rethrows, so its behaviour is unchanged.
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(5011855326125929060L, this, context, connection);
			this.context = context;
			this.handler = new Handler();
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, 5011855326125929060L, this, context, connection);
			throw e;
		}
	}

	@Override
	@MethodMetadata(method = -902071196182692195L)
	public void onConnected() {
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(917545453596780349L, this);
			// Asks the peer for its flags; the peer's onMessageReceived answers with
			// "/license_update".
			Connection.send(context, "/license_query");
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, 917545453596780349L, this);
			throw e;
		}
	}

	@Override
	@MethodMetadata(method = 3402693583206375913L)
	public void onMessageReceived(String nodeId, String path, final MessageInputStream mis) throws Exception {		
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(-5163662381516381223L, this, nodeId, path, mis);
			switch (path) {
			case "/license_query":	
				sendLicenseInfo(context, nodeId);
				break;
				
			case "/license_update":
				// The two reads must stay in this order to match fillData, which writes full
				// version first and flat bundle second.
				final boolean fullVersion = mis.readBoolean();
				final boolean flatBundle = mis.readBoolean();
				// An update with both flags false is ignored, so a peer cannot clear a stored
				// license through this path.
				if (fullVersion || flatBundle) {
					handler.post(new Runnable() {
						@Override
						@MethodMetadata(method = 1524342464389828448L)
						public void run() {
							// Either flag marks this side licensed, e.g. a message of (false,
							// true) stores Licensed=true and FlatBundle=true. Silent mode stops
							// this side from sending the state back and starting a loop.
							updateLicenseState(context, true, flatBundle, true);
						}
					});
				}
				break;
			}		
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, -5163662381516381223L, this, nodeId, path, mis);
			throw e;
		}
	}
	
	@MethodMetadata(method = 1826915122969113045L)
	private static void sendLicenseInfo(final Context context, String nodeId) {
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(5078424184948902285L, null, context, nodeId);
			// Replies to the given node with the current stored flags, which are read when
			// fillData runs.
			Connection.sendTo(context, nodeId, "/license_update", new MessageDataProvider() {
				@Override
				@MethodMetadata(method = -965280015213853059L)
				public void fillData(MessageOutputStream mos) throws IOException {
					mos.writeBoolean(isFullVersion(context));		
					mos.writeBoolean(isFlatBundle(context));		
				}				
			});
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, 5078424184948902285L, null, context, nodeId);
			throw e;
		}
	}

	@Override
	@MethodMetadata(method = 1014790858721544256L)
	public void onChannelOpened(String nodeId, String path, ChannelInputStream in, ChannelOutputStream out) throws Exception {
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(130009515360541536L, this, nodeId, path, in, out);
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, 130009515360541536L, this, nodeId, path, in, out);
			throw e;
		}
	}	
	
	//## Static methods ##//

	@MethodMetadata(method = -5460000405789775815L)
	public static void updateLicenseState(Context context, boolean licensed, boolean flatBundle) {
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(-1654568311829396247L, null, context, licensed, flatBundle);
			// Local callers always take the non-silent path, so a fresh license is pushed to the
			// peer.
			updateLicenseState(context, licensed, flatBundle, false);
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, -1654568311829396247L, null, context, licensed, flatBundle);
			throw e;
		}
	}
	
	@MethodMetadata(method = -2371751621183972448L)
	private static void updateLicenseState(Context context, boolean licensed, boolean flatBundle, boolean silent) {		
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(288262461432278240L, null, context, licensed, flatBundle, silent);
			// Both flags are ORed with their stored values, so this code can set them but never
			// turn them off. For example, stored (true, false) plus a call with (false, false)
			// still commits (true, false).
			SharedPreferences prefs = context.getSharedPreferences("Licenses", Context.MODE_PRIVATE);		
			boolean previouslyLicensed = prefs.getBoolean("Licensed", false);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("Licensed",  licensed || previouslyLicensed);
			ed.putBoolean("FlatBundle", flatBundle || prefs.getBoolean("FlatBundle", false));
			// commit writes synchronously, so the listener and sendLicenseInfo below read the new
			// values.
			ed.commit();
			
			// If Connection holds no instance, the preferences are still saved but no listener or
			// peer is told.
			LicenseState instance = Connection.get(context, LicenseState.class);
			if (instance != null) {
				// The listener is called after every update, even when nothing changed.
				if (instance.onUpdateLicensedListener != null)
					instance.onUpdateLicensedListener.onUpdateLicensed();
				// Broadcasts only on a false-to-true change of "Licensed", which keeps repeated
				// calls from resending the info.
				if (!silent && licensed && !previouslyLicensed)
					sendLicenseInfo(context, null);
			}
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, 288262461432278240L, null, context, licensed, flatBundle, silent);
			throw e;
		}
	}
	
	@ClassMetadata(clazz = 3393619661103218448L, container = 3393619661103218448L, user = true)
	public interface OnUpdateLicensedListener {
		@MethodMetadata(method = 3354200995420220979L)
		public void onUpdateLicensed();
	}
	
	@MethodMetadata(method = -266619151065178284L)
	public static void setOnUpdateLicensedListenerListener(Context context, OnUpdateLicensedListener listener) {		
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(697957177731307956L, null, context, listener);
			LicenseState instance = Connection.get(context, LicenseState.class);
			// Needs Connection to already hold an instance, because this line dereferences it
			// directly.
			instance.onUpdateLicensedListener = listener;
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, 697957177731307956L, null, context, listener);
			throw e;
		}
	}
	
	@MethodMetadata(method = 7175542935680197205L)
	public static boolean isSingleFullVersion(Context context) {
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(2774140861379374013L, null, context);
			// True only for a full license without a bundle flag.
			return isFullVersion(context) && !isFlatBundle(context);
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, 2774140861379374013L, null, context);
			throw e;
		}
	}

	@MethodMetadata(method = -569821410769583889L)
	public static boolean isFullVersion(Context context) {
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(-2078056574898706017L, null, context);
			SharedPreferences prefs = context.getSharedPreferences("Licenses", Context.MODE_PRIVATE);
			
			return prefs.getBoolean("Licensed", false);
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, -2078056574898706017L, null, context);
			throw e;
		}
	}	
	
	@MethodMetadata(method = 1496497503338161805L)
	public static boolean isFlatBundle(Context context) {
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(-185684884416515475L, null, context);
			// Either the "Bundle" key or the "FlatBundle" key counts; this class writes only
			// "FlatBundle".
			return context.getSharedPreferences("Licenses", Context.MODE_PRIVATE).getBoolean("Bundle", false) ||
			       context.getSharedPreferences("Licenses", Context.MODE_PRIVATE).getBoolean("FlatBundle", false);
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, -185684884416515475L, null, context);
			throw e;
		}
	}	
	
	static {
		RT.onClassInit(LicenseState.class);
	}

	@MethodMetadata(method = -1955243764832780281L)
	public LicenseState() {
		try {
			if ($ON_ENTER_TOGGLE) RT.onEnter(-2848218194206677057L, null);
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, -2848218194206677057L, null);
			throw e;
		}
	}
	
	/**
	 * Both toggles are static and shared by every method and instance of the class.
	 */
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;
}
