/*
 * Checks that the watch asks for a phone value by sending a selector object on /phonedata_get, and
 * the phone answers on /phonedata_update with a selector of the same class followed by the value.
 * Music activity is set through the AudioManager shadow and the clipboard text is set before
 * startPhone, so both answers are known in advance. The last part checks that an ExecutionQueue
 * keeps running tasks after one of them throws.
 */
package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.apis.AudioManagerApi;
import com.jalnetra.wearlibrary.apis.ClipboardApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ObjectInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {

    @Test
    public void watchGetsMusicActiveAndClipboardText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "milk, eggs"));
        startPhone(app);

        // writeObject needs a Serializable selector, and the class must exist on both sides for
        // readObject to rebuild it; the boolean written after it is false here and true in the
        // clipboard request.
        watchSends("/phonedata_get", out -> { out.writeObject(new AudioManagerApi.MusicActiveSelector()); out.writeBoolean(false); });
        ObjectInputStream answer = watchReceives("/phonedata_update");
        // The selector comes back first, so the watch can tell which request a value answers.
        assertTrue(answer.readObject() instanceof AudioManagerApi.MusicActiveSelector);
        assertEquals(Boolean.TRUE, answer.readObject());

        watchSends("/phonedata_get", out -> { out.writeObject(new ClipboardApi.PhoneClipboardTextSelector()); out.writeBoolean(true); });
        answer = watchReceives("/phonedata_update");
        assertTrue(answer.readObject() instanceof ClipboardApi.PhoneClipboardTextSelector);
        // The value is the plain text set on the primary clip at the start.
        assertEquals("milk, eggs", answer.readObject());

        // A loader's queue goes on after a task that throws.
        ExecutionQueue queue = new ExecutionQueue("loader");
        // The latch lets this thread wait for the queue's tasks to run.
        CountDownLatch ran = new CountDownLatch(1);
        queue.post(() -> { throw new IllegalStateException("loader failed"); });
        queue.post(ran::countDown);
        // If the queue had stopped after the exception, the second task would never count down and
        // await would return false after 5 seconds.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
