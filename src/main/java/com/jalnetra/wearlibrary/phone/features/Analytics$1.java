/*
 * Builds, once at class initialization, a table indexed by InstallStatus.AndroidWearAppState
 * ordinal that gives OK the number 1, OUTDATED 2 and NOT_INSTALLED 3, while every other slot stays
 * 0.
 */
package com.jalnetra.wearlibrary.phone.features;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.OnEnterToggle;
import com.raldavio.runtime.OnThrowToggle;
import com.raldavio.runtime.RT;

@ClassMetadata(
   clazz = 217066016218058688L,
   container = -6643748032187303583L,
   user = true
)
class Analytics$1 {
   /**
    * Both flags gate the RT calls below; when they are false, initialization does only the table
    * work.
    */
   @OnEnterToggle
   private static boolean $ON_ENTER_TOGGLE;
   @OnThrowToggle
   private static boolean $ON_THROW_TOGGLE;
   @FieldMetadata(
      field = -673917318125996553L
   )
   static final int[] $SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState;

   static {
      try {
         RT.onClassInit(Analytics$1.class);
         if ($ON_ENTER_TOGGLE) {
            RT.onEnter(2274975904959877528L, null, new Object[0]);
         }

         // The table is sized from values(), so each ordinal that exists at run time indexes
         // inside the array.
         $SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState = new int[InstallStatus.AndroidWearAppState.values().length];
         // A NoSuchFieldError means the constant is absent at run time, so its entry is skipped
         // instead of failing initialization.
         try {
            $SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState[InstallStatus.AndroidWearAppState.OK.ordinal()] = 1;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            $SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState[InstallStatus.AndroidWearAppState.OUTDATED.ordinal()] = 2;
         } catch (NoSuchFieldError ignored) {
         }

         try {
            $SwitchMap$com$jalnetra$wearlibrary$phone$features$InstallStatus$AndroidWearAppState[InstallStatus.AndroidWearAppState.NOT_INSTALLED.ordinal()] = 3;
         } catch (NoSuchFieldError ignored) {
         }
      } catch (Throwable e) {
         if ($ON_THROW_TOGGLE) {
            RT.onThrow(e, 2274975904959877528L, null, new Object[0]);
         }

         // The error is rethrown after the hook, so a failure still escapes class initialization.
         throw e;
      }
   }
}
