/*
 * Makes the phone clipboard's current text available as a PhoneData value keyed by
 * PhoneClipboardTextSelector. Construction stores the object as the static instance, keeps the
 * context and registers a loader. On each load the loader reads the system ClipboardManager's text
 * and returns it as a String, using "" when there is no text, so the result is never null. Entry
 * and thrown exceptions are reported to the runtime hooks when the toggles are set, and exceptions
 * are rethrown.
 */
package com.jalnetra.wearlibrary.apis;

import android.content.ClipboardManager;
import android.content.Context;

import com.jalnetra.wearlibrary.phone.features.PhoneData;

import java.io.Serializable;
import java.lang.invoke.MethodHandles;

@com.raldavio.runtime.ClassMetadata(clazz = -1205072564009558685L, container = -1205072564009558685L, user = true)
public class ClipboardApi {

    static {
        com.raldavio.runtime.RT.onClassInit(ClipboardApi.class);
    }

    /**
     * Holds the last constructed object; calling init again replaces it with the new one.
     */
    @com.raldavio.runtime.FieldMetadata(field = -1564347134440884573L)
    private static ClipboardApi instance;

    @com.raldavio.runtime.FieldMetadata(field = -2265351965992244045L)
    private Context context;

    @com.raldavio.runtime.OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;


    @com.raldavio.runtime.OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    @com.raldavio.runtime.MethodMetadata(method = -1809794015573456880L)
    public static void init(Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                com.raldavio.runtime.RT.onEnter(-2669174296401434220L, null, context);
            }

            // The created object is not returned; the static instance field keeps the reference.
            new ClipboardApi(context);
        } catch (Throwable t) {
            if ($ON_THROW_TOGGLE) {
                com.raldavio.runtime.RT.onThrow(t, -2669174296401434220L, null, context);
            }

            throw t;
        }
    }

    @com.raldavio.runtime.MethodMetadata(method = -392935446958066092L)
    public ClipboardApi(final Context context) {

        try {
            if ($ON_ENTER_TOGGLE) {
                com.raldavio.runtime.RT.onEnter(-2081125649671021800L, null, context);
            }

            instance = this;
            this.context = context;

            // Passes null where the audio registration passes an ExecutionQueue, with the same 0
            // and 0l arguments.
            PhoneData.register(context, PhoneClipboardTextSelector.class, 0, 0l, null, new PhoneData.PhoneDataLoader<PhoneClipboardTextSelector, java.lang.String>() {

                @com.raldavio.runtime.OnEnterToggle
                private static boolean $ON_ENTER_TOGGLE;

                @com.raldavio.runtime.OnThrowToggle
                private static boolean $ON_THROW_TOGGLE;

                static {
                    // registers this anonymous loader class itself
                    com.raldavio.runtime.RT.onClassInit(MethodHandles.lookup().lookupClass());
                }

                @Override
                @com.raldavio.runtime.MethodMetadata(method = -439156509884758307L)
                public String loadData(PhoneClipboardTextSelector selector, boolean forceUpdate) throws Exception {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            com.raldavio.runtime.RT.onEnter(-3277256910746824564L, this, selector, new Boolean(forceUpdate));
                        }

                        // Stays null unless the clipboard yields text; for example, if getText
                        // returns null the method returns "".
                        String text = null;
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Read fresh on every load; the selector and forceUpdate are not
                        // consulted.
                        CharSequence clip = clipboard.getText();

                        // toString flattens any styled CharSequence to plain characters, so span
                        // information is dropped.
                        if (clip != null)
                            text = clip.toString();

                        // The empty-string fallback means callers cannot tell an empty clipboard
                        // from one that holds "".
                        return text == null ? "" : text;
                    } catch (Throwable t) {
                        if ($ON_THROW_TOGGLE) {
                            com.raldavio.runtime.RT.onThrow(t, -3277256910746824564L, this, selector, new Boolean(forceUpdate));
                        }

                        throw t;
                    }
                }
            });

        } catch (Throwable t) {
            if ($ON_THROW_TOGGLE) {
                com.raldavio.runtime.RT.onThrow(t, -2081125649671021800L, null, context);
            }

            throw t;
        }
    }

    @com.raldavio.runtime.ClassMetadata(clazz = 4449808724478994095L, container = 4449808724478994095L, user = true)
    public static class PhoneClipboardTextSelector implements Serializable {

        static {
            com.raldavio.runtime.RT.onClassInit(PhoneClipboardTextSelector.class);
        }

        @com.raldavio.runtime.OnEnterToggle
        private static boolean $ON_ENTER_TOGGLE;


        @com.raldavio.runtime.OnThrowToggle
        private static boolean $ON_THROW_TOGGLE;

        @com.raldavio.runtime.MethodMetadata(method = -1398669027838412755L)
        public PhoneClipboardTextSelector() {
            try {
                if ($ON_ENTER_TOGGLE) {
                    com.raldavio.runtime.RT.onEnter(-1147613112430188355L, null);
                }

            } catch (Throwable t) {
                if ($ON_THROW_TOGGLE) {
                    com.raldavio.runtime.RT.onThrow(t, -1147613112430188355L, null);
                }

                throw t;
            }

        }
    }
}
