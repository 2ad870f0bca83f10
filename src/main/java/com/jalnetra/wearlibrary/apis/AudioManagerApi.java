/*
 * Makes whether music is playing on the phone available as a PhoneData value keyed by
 * MusicActiveSelector. Construction, directly or through init, stores the object in the static
 * instance field, keeps the context and registers a loader. Each time PhoneData calls the loader,
 * it asks the system AudioManager for isMusicActive and returns the answer as a Boolean.
 * Exceptions in the constructor and the loader go to RT.onThrow when that toggle is set and are
 * then rethrown.
 */
package com.jalnetra.wearlibrary.apis;

import android.content.Context;
import android.media.AudioManager;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.phone.features.PhoneData;

import java.io.Serializable;
import java.lang.invoke.MethodHandles;

@com.raldavio.runtime.ClassMetadata(clazz = -1191208330571675552L, container = -1191208330571675552L, user = true)
public class AudioManagerApi {

    static {
        com.raldavio.runtime.RT.onClassInit(AudioManagerApi.class);
    }

    /**
     * Holds the most recently constructed object; each later construction replaces it.
     */
    @com.raldavio.runtime.FieldMetadata(field = 3781952696992201600L)
    private static AudioManagerApi instance;

    @com.raldavio.runtime.FieldMetadata(field = -1980502182593304528L)
    private Context context;

    @com.raldavio.runtime.OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;


    @com.raldavio.runtime.OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    @com.raldavio.runtime.MethodMetadata(method = 3162482812046178299L)
    public static void init(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                com.raldavio.runtime.RT.onEnter(-1153237790475170631L, null, context);
            }

            new AudioManagerApi(context);
        } catch (Throwable t) {
            if ($ON_THROW_TOGGLE) {
                com.raldavio.runtime.RT.onThrow(t, -1153237790475170631L, null, context);
            }

            throw t;
        }
    }

    @com.raldavio.runtime.MethodMetadata(method = -56077638709901681L)
    public AudioManagerApi(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                com.raldavio.runtime.RT.onEnter(3953369440645820760L, null, context);
            }

            instance = this;
            this.context = context;

            // Registers with a new ExecutionQueue, whereas the clipboard registration passes null
            // there; both pass 0 and 0l.
            PhoneData.register(context, MusicActiveSelector.class, 0, 0l, new ExecutionQueue(), new PhoneData.PhoneDataLoader<MusicActiveSelector, Boolean>() {

                @com.raldavio.runtime.OnEnterToggle
                private static boolean $ON_ENTER_TOGGLE;

                @com.raldavio.runtime.OnThrowToggle
                private static boolean $ON_THROW_TOGGLE;

                static {
                    // registers this anonymous loader class itself
                    com.raldavio.runtime.RT.onClassInit(MethodHandles.lookup().lookupClass());
                }

                @Override
                @com.raldavio.runtime.MethodMetadata(method = 182265158219366000L)
                public Boolean loadData(MusicActiveSelector selector, boolean forceUpdate) throws Exception {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            com.raldavio.runtime.RT.onEnter(-4477550182401952593L, this, selector, new Boolean(forceUpdate));
                        }

                        // The service is looked up on every load, and neither the selector nor
                        // forceUpdate is read, so each call returns the live state.
                        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // Autoboxed from a primitive, so the loader never returns null.
                        return manager.isMusicActive();
                    } catch (Throwable t) {
                        if ($ON_THROW_TOGGLE) {
                            com.raldavio.runtime.RT.onThrow(t, -4477550182401952593L, this, selector, new Boolean(forceUpdate));
                        }

                        throw t;
                    }
                }
            });
        } catch (Throwable t) {
            if ($ON_THROW_TOGGLE) {
                com.raldavio.runtime.RT.onThrow(t, 3953369440645820760L, null, context);
            }

            throw t;
        }
    }

    @com.raldavio.runtime.ClassMetadata(clazz = -1990175320844139896L, container = -1990175320844139896L, user = true)
    public static class MusicActiveSelector implements Serializable {

        static {
            com.raldavio.runtime.RT.onClassInit(MusicActiveSelector.class);
        }

        @com.raldavio.runtime.OnEnterToggle
        private static boolean $ON_ENTER_TOGGLE;


        @com.raldavio.runtime.OnThrowToggle
        private static boolean $ON_THROW_TOGGLE;

        @com.raldavio.runtime.MethodMetadata(method = -1067668396578586425L)
        public MusicActiveSelector() {
            try {
                if ($ON_ENTER_TOGGLE) {
                    com.raldavio.runtime.RT.onEnter(-4472887939566912168L, null);
                }

            } catch (Throwable t) {
                if ($ON_THROW_TOGGLE) {
                    com.raldavio.runtime.RT.onThrow(t, -4472887939566912168L, null);
                }

                throw t;
            }

        }
    }
}
