/*
 * Keeps SharedPreferences files in step with a remote peer over Connection messages, using a
 * per-file counter stored under the key "__sync_version". A "/settings_get" request carries the
 * peer's counter, and a mismatch makes this side send the whole file back. A "/settings_changed"
 * message writes one key locally, after which onChangePreferences raises the counter and sends the
 * full file with a null uuid. init must run first, because every preference lookup and every send
 * goes through the stored Context.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetra.util.DefaultSharedPreferences;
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
import java.util.Map;
import java.util.Set;

@ClassMetadata(
   clazz = -5994284478153530640L,
   container = -5994284478153530640L,
   user = true
)
public class ApplicationSettings implements Protocol {
   @OnEnterToggle
   private static boolean $ON_ENTER_TOGGLE;
   @OnThrowToggle
   private static boolean $ON_THROW_TOGGLE;
   @FieldMetadata(
      field = -864975145281701544L
   )
   private Context context;

   @MethodMetadata(
      method = 82408395343487224L
   )
   public ApplicationSettings() {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(-7346001549247628575L, null, new Object[0]);
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, -7346001549247628575L, null, new Object[0]);
         }

         throw e;
      }
   }

   @Override
   @MethodMetadata(
      method = 6606883753351808031L
   )
   public void init(Context context, Connection connection) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(-1342492022546527093L, this, new Object[]{context, connection});
         }

         this.context = context;

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, -1342492022546527093L, this, new Object[]{context, connection});
         }

         throw e;
      }
   }

   @Override
   @MethodMetadata(
      method = 3235570872074231112L
   )
   public void onConnected() {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(-3049011406908550656L, this, new Object[0]);
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, -3049011406908550656L, this, new Object[0]);
         }

         throw e;
      }
   }

   @Override
   @MethodMetadata(
      method = -242407270643187297L
   )
   public void onChannelOpened(String uuid, String appId, ChannelInputStream in, ChannelOutputStream out) throws Exception {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(685892612461019755L, this, new Object[]{uuid, appId, in, out});
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 685892612461019755L, this, new Object[]{uuid, appId, in, out});
         }

         throw e;
      }
   }

   @Override
   @MethodMetadata(
      method = 5673556103193006600L
   )
   public void onMessageReceived(String uuid, String msgId, MessageInputStream in) throws Exception {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(503219582847883200L, this, new Object[]{uuid, msgId, in});
         }

         // Message ids other than the two below are ignored.
         switch(msgId) {
         case "/settings_get": {
            // Only resend when the remote copy is out of date
            String pref = in.readUTF();
            // The test is inequality, not less-than. With a local counter of 3, a remote 2 or a
            // remote 5 both trigger a send, while a remote 3 sends nothing.
            long remoteSyncVersion = in.readLong();
            long currSyncVersion = this.getSyncVersion(pref);
            if (remoteSyncVersion != currSyncVersion) {
               this.sendPreferences(uuid, pref);
            }
            break;
         }
         case "/settings_changed": {
            String pref = in.readUTF();
            String key = in.readUTF();
            // Only String, Boolean, Integer and Set values are stored. Any other type, or null, is
            // not written, yet onChangePreferences below still runs.
            Object value = in.readObject();
            SharedPreferences prefs = this.getPrefs(pref);
            if (value instanceof String) {
               // commit writes synchronously, so the value is saved before the counter is raised.
               prefs.edit().putString(key, (String)value).commit();
            } else if (value instanceof Boolean) {
               prefs.edit().putBoolean(key, (Boolean)value).commit();
            } else if (value instanceof Integer) {
               prefs.edit().putInt(key, (Integer)value).commit();
            } else if (value instanceof Set) {
               prefs.edit().putStringSet(key, (Set)value).commit();
            }

            // This raises the counter and sends the full file to uuid null. It runs after the key
            // is written, so the sent map includes the new value.
            this.onChangePreferences(pref, key);
         }
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 503219582847883200L, this, new Object[]{uuid, msgId, in});
         }

         throw e;
      }
   }

   @MethodMetadata(
      method = -1986916924205489289L
   )
   private long getSyncVersion(String pref) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(-3250062758023315641L, this, new Object[]{pref});
         }

         return this.getPrefs(pref).getLong("__sync_version", 1L);
      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, -3250062758023315641L, this, new Object[]{pref});
         }

         throw e;
      }
   }

   @MethodMetadata(
      method = -413993011197111021L
   )
   private void increaseSyncVersion(String pref) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(4884016075556945815L, this, new Object[]{pref});
         }

         SharedPreferences savePrefs = this.getPrefs(pref);
         savePrefs.edit().putLong("__sync_version", this.getSyncVersion(pref) + 1L).commit();

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 4884016075556945815L, this, new Object[]{pref});
         }

         throw e;
      }
   }

   @MethodMetadata(
      method = 3216374058763022535L
   )
   public void onChangePreferences(String pref, String key) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(334171359218223715L, this, new Object[]{pref, key});
         }

         // A change to the counter key itself is skipped, so writing the counter does not raise it
         // again or start another send.
         if ("__sync_version".equals(key)) {
            return;
         }

         this.increaseSyncVersion(pref);
         // The send comes after the counter is raised, so the map carries the new value; null is
         // passed to Connection.sendTo as the uuid.
         this.sendPreferences(null, pref);
      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 334171359218223715L, this, new Object[]{pref, key});
         }

         throw e;
      }
   }

   @MethodMetadata(
      method = -1023500250523520L
   )
   private void sendPreferences(final String uuid, final String prefsName) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(-4057289570539462236L, this, new Object[]{uuid, prefsName});
         }

         SharedPreferences prefs = this.getPrefs(prefsName);
         // Makes sure the map always contains a counter, starting it at 1, so a file that was
         // never changed still reports a version.
         if (!prefs.contains("__sync_version")) {
            prefs.edit().putLong("__sync_version", 1L).commit();
         }

         // The map is taken here and captured by the provider below, which writes this map rather
         // than reading the preferences again.
         final Map<String, ?> map = prefs.getAll();
         Connection.sendTo(this.context, uuid, "/settings_update", new MessageDataProvider() {
            @OnEnterToggle
            private static boolean $ON_ENTER_TOGGLE;
            @OnThrowToggle
            private static boolean $ON_THROW_TOGGLE;

            @Override
            @MethodMetadata(
               method = -1808797322418486624L
            )
            public void fillData(MessageOutputStream out) throws IOException {
               try {
                  if ($ON_ENTER_TOGGLE) {
                     RT.onEnter(1502947788857860100L, this, new Object[]{out});
                  }

                  // A null name is sent as "", which getPrefs on this side also maps to the
                  // default preferences.
                  out.writeUTF(prefsName == null ? "" : prefsName);
                  out.writeObject(map);

               } catch (Throwable e) {
                  if ($ON_THROW_TOGGLE) {
                     RT.onThrow(e, 1502947788857860100L, this, new Object[]{out});
                  }

                  throw e;
               }
            }

            static {
               RT.onClassInit(java.lang.invoke.MethodHandles.lookup().lookupClass());
            }
         });

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, -4057289570539462236L, this, new Object[]{uuid, prefsName});
         }

         throw e;
      }
   }

   @MethodMetadata(
      method = -1071313399818386680L
   )
   private SharedPreferences getPrefs(String prefsName) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(862334964649068960L, this, new Object[]{prefsName});
         }

         if (prefsName != null && prefsName.length() != 0) {
            return this.context.getSharedPreferences(prefsName, 0);
         } else {
            return DefaultSharedPreferences.get(this.context);
         }
      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 862334964649068960L, this, new Object[]{prefsName});
         }

         throw e;
      }
   }

   @MethodMetadata(
      method = -2172952019215145583L
   )
   public void onVibrationSettingChanged(final String pattern) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(3980620707255193617L, this, new Object[]{pattern});
         }

         Connection.send(this.context, "/settings_demo_vibration", new MessageDataProvider() {
            @OnEnterToggle
            private static boolean $ON_ENTER_TOGGLE;
            @OnThrowToggle
            private static boolean $ON_THROW_TOGGLE;

            @Override
            @MethodMetadata(
               method = 1651175440624595392L
            )
            public void fillData(MessageOutputStream out) throws IOException {
               try {
                  if ($ON_ENTER_TOGGLE) {
                     RT.onEnter(-49759723072584013L, this, new Object[]{out});
                  }

                  out.writeUTF(pattern);

               } catch (Throwable e) {
                  if ($ON_THROW_TOGGLE) {
                     RT.onThrow(e, -49759723072584013L, this, new Object[]{out});
                  }

                  throw e;
               }
            }

            static {
               RT.onClassInit(java.lang.invoke.MethodHandles.lookup().lookupClass());
            }
         });

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 3980620707255193617L, this, new Object[]{pattern});
         }

         throw e;
      }
   }

   static {
      RT.onClassInit(ApplicationSettings.class);
   }
}
