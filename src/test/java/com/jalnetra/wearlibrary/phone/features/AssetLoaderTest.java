/*
 * Checks that a watch request on /assets_load naming an asset and a version is answered over a
 * channel opened at /assets_loaded. On that channel come the name and version as UTF strings, then
 * a long byte count, then the raw bytes. The test compares those bytes with the same asset read
 * from the app's assets.
 */
package com.jalnetra.wearlibrary.phone.features;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.google.android.gms.wearable.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {

    @Test
    public void requestedAssetIsStreamedOverAChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startPhone(app);

        // The request body is an int followed by the asset name and a version tag; the reply must
        // echo both strings back.
        watchSends("/assets_load", out -> { out.writeInt(1); out.writeUTF("about.html"); out.writeUTF("v7"); });

        StandInWatch.WatchChannel channel = WATCH.awaitChannel("/assets_loaded", 5000);
        assertNotNull(channel);
        ObjectInputStream in = new ObjectInputStream(channel.getInputStream());
        assertEquals("about.html", in.readUTF());
        assertEquals("v7", in.readUTF());
        // The length is sent as a long and cast to int to size the buffer; readFully throws if the
        // channel ends before that many bytes arrive.
        byte[] content = new byte[(int) in.readLong()];
        in.readFully(content);
        try (InputStream asset = app.getAssets().open("about.html")) {
            assertArrayEquals(asset.readAllBytes(), content);
        }
    }
}
