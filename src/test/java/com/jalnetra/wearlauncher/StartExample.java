package com.jalnetra.wearlauncher;

import static com.jalnetra.wearlibrary.WearTestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would here (README): PhoneApplication and PhoneActivity under
 * Robolectric, with the stand-ins doing the host's part: the watch answers as a watch with the
 * watch app installed, Google Play's billing has a catalogue. Leaves a PNG of the companion screen.
 * Not part of the test run: {@code mvn -q test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInPhoneApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        // Waiting for the query before answering leaves the status card connected when the screen
        // is drawn.
        watchReceives("/installstatus_query");
        watchSends("/installstatus_version", out -> out.writeInt(120000));

        View screen = activity.getWindow().getDecorView();
        // The qualifiers give 411 x 891 dp at xxhdpi, 3 px per dp, which is about 1233 x 2673 px.
        // NATIVE graphics mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project folder.
        File png = new File("target/companion-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Companion screen: " + png);
        System.out.println("The stand-in probes/ingest server answered: " + StandInPhoneApplication.server.requests());
    }
}
