/*
 * Sets up the phone side of the connection in one static call. It records protocol version "1.1",
 * hands fourteen feature classes to Connection.add, and then initializes the audio-manager and
 * clipboard APIs with the same Context. Nothing is kept here, so each call simply repeats these
 * steps.
 */
package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;

import com.jalnetra.wearlibrary.apis.AudioManagerApi;
import com.jalnetra.wearlibrary.apis.ClipboardApi;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.OnEnterToggle;
import com.raldavio.runtime.OnThrowToggle;
import com.raldavio.runtime.RT;

@ClassMetadata(
   clazz = 5652007785177347805L,
   container = 5652007785177347805L,
   user = true
)
public class ApiFactory {
   @OnEnterToggle
   private static boolean $ON_ENTER_TOGGLE;
   @OnThrowToggle
   private static boolean $ON_THROW_TOGGLE;

   @MethodMetadata(
      method = -85079965688430648L
   )
   public static void addApi(Context context) {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(8553646637125633809L, null, new Object[]{context});
         }

         Connection.addProtocolVersion(context, ApiFactory.class, "1.1");
         // Classes, not instances, are passed. The shown ones, ApplicationSettings and
         // AssetLoader, have public no-argument constructors and take their Context through init.
         Connection.add(context, HttpBridge.class);
         Connection.add(context, PhoneIntents.class);
         Connection.add(context, InstallStatus.class);
         Connection.add(context, ConnectivityStatus.class);
         Connection.add(context, ApplicationSettings.class);
         Connection.add(context, LicenseState.class);
         Connection.add(context, Analytics.class);
         Connection.add(context, AssetLoader.class);
         Connection.add(context, WearIntents.class);
         Connection.add(context, WearActions.class);
         Connection.add(context, PhoneActions.class);
         Connection.add(context, PhoneData.class);
         Connection.add(context, PhoneDataStream.class);
         Connection.add(context, CompanionApp.class);
         // This runs only after every Connection.add above has returned without throwing.
         AudioManagerApi.init(context);
         ClipboardApi.init(context);

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 8553646637125633809L, null, new Object[]{context});
         }

         throw e;
      }
   }

   @MethodMetadata(
      method = 1385177544260297200L
   )
   public ApiFactory() {
      try {
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(2833352023442764551L, null, new Object[0]);
         }

      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 2833352023442764551L, null, new Object[0]);
         }

         throw e;
      }
   }

   static {
      RT.onClassInit(ApiFactory.class);
   }
}
