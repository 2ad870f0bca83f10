/*
 * Answers a peer's "/assets_load" request by streaming files from the app's assets back to it. The
 * request lists asset names with versions, and for each name one "/assets_loaded" channel is
 * opened to the requesting uuid. When a channel opens, a new thread writes the name, the version,
 * the byte length and then the bytes. The length is found by reading the asset once and the data
 * is sent on a second read, so each asset is opened twice. init must store the Context before any
 * request arrives.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.util.Log;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelDataProvider;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.ChannelOutputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.MessageInputStream;
import com.jalnetra.wearlibrary.phone.connection.Connection.Protocol;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.OnEnterToggle;
import com.raldavio.runtime.OnThrowToggle;
import com.raldavio.runtime.RT;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@ClassMetadata(
   clazz = 95650518794200284L,
   container = 95650518794200284L,
   user = true
)
public class AssetLoader implements Protocol {
   @OnEnterToggle
   private static boolean $ON_ENTER_TOGGLE;
   @OnThrowToggle
   private static boolean $ON_THROW_TOGGLE;
   @FieldMetadata(
      field = -3345000202785982363L
   )
   private Context context;

   @MethodMetadata(
      method = -1241925263144406717L
   )
   public AssetLoader() {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(2220646813601103360L, null, new Object[0]);
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 2220646813601103360L, null, new Object[0]);
         }

         throw e;
      }
   }

   @Override
   @MethodMetadata(
      method = 6937814067501430880L
   )
   public void init(Context context, Connection connection) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(-5013008147804006784L, this, new Object[]{context, connection});
         }

         this.context = context;

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, -5013008147804006784L, this, new Object[]{context, connection});
         }

         throw e;
      }
   }

   @Override
   @MethodMetadata(
      method = 2775251517547705721L
   )
   public void onConnected() {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(2141212037211960265L, this, new Object[0]);
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 2141212037211960265L, this, new Object[0]);
         }

         throw e;
      }
   }

   @Override
   @MethodMetadata(
      method = 921406498858712205L
   )
   public void onMessageReceived(String uuid, String msgId, MessageInputStream in) throws Exception {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(4362046385198953869L, this, new Object[]{uuid, msgId, in});
         }

         // Any other message id is ignored.
         switch(msgId) {
         case "/assets_load":
            Log.d("AssetLoader", "Received request to send asset files");
            List<String> names = new ArrayList<>();
            // This stays "" when the count is 0 or negative. In that case the loop is skipped and
            // transferAssets gets an empty list, so no channels are opened.
            String version = "";
            int assetsCount = in.readInt();

            for(int i = 0; i < assetsCount; ++i) {
               names.add(in.readUTF());
               // Each entry carries a name and a version, but only the last version read is kept
               // and sent with every asset. For example, entries (a, v1) and (b, v2) send both a
               // and b labelled v2.
               version = in.readUTF();
            }

            // The requesting uuid is passed on, so each channel is opened to the peer that asked.
            this.transferAssets(uuid, names, version);
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 4362046385198953869L, this, new Object[]{uuid, msgId, in});
         }

         throw e;
      }
   }

   @MethodMetadata(
      method = 580828652663079933L
   )
   private void transferAssets(String uuid, List<String> names, final String assetsVersion) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(-1064673772848154755L, this, new Object[]{uuid, names, assetsVersion});
         }

         for (final String assetName : names) {
            Connection.openChannelTo(this.context, uuid, "/assets_loaded", new ChannelDataProvider() {
               @OnEnterToggle
               private static boolean $ON_ENTER_TOGGLE;
               @OnThrowToggle
               private static boolean $ON_THROW_TOGGLE;

               @Override
               @MethodMetadata(
                  method = -1627777547288967360L
               )
               public void onChannelOpened(String phoneUuid, ChannelInputStream in, final ChannelOutputStream out) throws Exception {
                  try {
                     if ($ON_ENTER_TOGGLE) {
                        RT.onEnter(688264452347335416L, this, new Object[]{phoneUuid, in, out});
                     }

                     Thread sender = new Thread(new Runnable() {
                        @OnEnterToggle
                        private static boolean $ON_ENTER_TOGGLE;
                        @OnThrowToggle
                        private static boolean $ON_THROW_TOGGLE;

                        @Override
                        @MethodMetadata(
                           method = 2464353551914183651L
                        )
                        public void run() {
                           try {
                              if ($ON_ENTER_TOGGLE) {
                                 RT.onEnter(1068745205935761480L, this, new Object[0]);
                              }

                              try {
                                 Log.d("AssetLoader", "Started sending asset: " + assetName);
                                 // The order written is name, version, length, and then that many
                                 // bytes.
                                 out.writeUTF(assetName);
                                 out.writeUTF(assetsVersion);
                                 // First pass measures the asset so its length can be sent ahead of the data
                                 InputStream in = AssetLoader.this.context.getAssets().open(assetName);
                                 // The buffer size sets only how many reads are needed, not what
                                 // is sent. For example, a 4500-byte asset takes reads of 2000,
                                 // 2000 and 500.
                                 byte[] buffer = new byte[2000];
                                 long totalSize = 0L;

                                 int read;
                                 while((read = in.read(buffer)) != -1) {
                                    // Bytes actually read are summed, so the length matches what
                                    // the second pass reads as long as the asset is unchanged.
                                    totalSize += read;
                                 }

                                 out.writeLong(totalSize);
                                 // The first stream is used up, so the asset is opened again to
                                 // send its bytes from the start.
                                 in.close();
                                 in = AssetLoader.this.context.getAssets().open(assetName);
                                 boolean logged = false;

                                 while((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                    // Logs once per asset, on the first chunk that carries data.
                                    if (!logged && read != 0) {
                                       Log.d("AssetLoader", "Sent some asset bytes: " + assetName);
                                       logged = true;
                                    }
                                 }

                                 in.close();
                                 // Closing out ends this asset's channel; each asset has its own
                                 // channel.
                                 out.close();
                                 Log.d("AssetLoader", "Finished sending asset: " + assetName);
                              } catch (IOException e) {
                                 // Any IOException, whether from opening the asset or from
                                 // writing, ends the transfer for this asset only; other assets
                                 // run on their own threads.
                                 e.printStackTrace();
                                 // Closing the channel tells the watch that no more data comes.
                                 try {
                                    out.close();
                                 } catch (IOException ignored) {
                                 }
                              }

                           } catch (Throwable e) {
                              if ($ON_THROW_TOGGLE) {
                                 RT.onThrow(e, 1068745205935761480L, this, new Object[0]);
                              }

                              throw e;
                           }
                        }

                        static {
                           RT.onClassInit(java.lang.invoke.MethodHandles.lookup().lookupClass());
                        }
                     });
                     // The thread is started without being joined or kept, so several assets can
                     // be sent at the same time.
                     sender.start();

                  } catch (Throwable e) {
                     if ($ON_THROW_TOGGLE) {
                        RT.onThrow(e, 688264452347335416L, this, new Object[]{phoneUuid, in, out});
                     }

                     throw e;
                  }
               }

               static {
                  RT.onClassInit(java.lang.invoke.MethodHandles.lookup().lookupClass());
               }
            });
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, -1064673772848154755L, this, new Object[]{uuid, names, assetsVersion});
         }

         throw e;
      }
   }

   @Override
   @MethodMetadata(
      method = 222415022393663380L
   )
   public void onChannelOpened(String uuid, String msgId, ChannelInputStream in, ChannelOutputStream out) throws Exception {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(-55306924808750748L, this, new Object[]{uuid, msgId, in, out});
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, -55306924808750748L, this, new Object[]{uuid, msgId, in, out});
         }

         throw e;
      }
   }
}
