/*
 * Drives the companion PhoneActivity from the free state to the bundle-licensed state. It checks
 * the toolbar subtitle, the order of the cards, the status card after the watch's version reply,
 * and the selling buttons and version summary. It also checks a promo row's store link and how a
 * licence message from the watch changes these views. Last, the watch preview must move its shown
 * frame into the first image and draw a new one every 2 s. watchReceives and watchSends exchange
 * messages with the watch side that WearTestSupport provides.
 */
package com.jalnetra.wearlauncher;

import static com.jalnetra.wearlibrary.WearTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityAppsCard;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityAppsPromoCard;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityStatusCard;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityVersionCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInPhoneApplication.class)
public class CompanionScreenTest {

    @Test
    public void screenShowsVersionStatusCardsAndCyclingPreview() throws Exception {
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(com.jalnetra.wearlibrary.R.id.appToolbar);
        assertEquals(activity.getString(com.jalnetra.wearlibrary.R.string.version_free), toolbar.getSubtitle().toString());

        // Status, own apps, version, then one promo card per other released collection.
        ViewGroup cards = activity.findViewById(com.jalnetra.wearlibrary.R.id.appCardContainer);
        Class<?>[] expected = {CompanionAppActivityStatusCard.class, CompanionAppActivityAppsCard.class,
                CompanionAppActivityVersionCard.class, CompanionAppActivityAppsPromoCard.class};
        // The count is exact: with the current app list there is one other released collection, so
        // each added collection needs another entry here.
        assertEquals(expected.length, cards.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], card(cards, i).getClass());
        }

        // The stand-in watch answers with the required watch app version.
        watchReceives("/installstatus_query");
        // The reply value 120000 is the watch app version; after it, the status card must read as
        // connected and show the watch app's name.
        watchSends("/installstatus_version", out -> out.writeInt(120000));
        // The status line is the first child of the status card's view.
        TextView status = (TextView) ((ViewGroup) card(cards, 0)).getChildAt(0);
        assertEquals(activity.getString(com.jalnetra.wearlibrary.R.string.status_connected_text,
                activity.getString(R.string.app_name_watch)), status.getText().toString());

        // Free: the bundle and upgrade buttons show; a promo row opens the store page.
        assertEquals(View.VISIBLE, card(cards, 1).findViewById(com.jalnetra.wearlibrary.R.id.appAppsCardButton).getVisibility());
        assertEquals(View.VISIBLE, card(cards, 2).findViewById(com.jalnetra.wearlibrary.R.id.appVersionCardButton).getVisibility());
        // Expanding the version card reveals the summary text that is checked below.
        card(cards, 2).findViewById(com.jalnetra.wearlibrary.R.id.appVersionCardExpand).performClick();
        assertTrue(((TextView) card(cards, 2).findViewById(com.jalnetra.wearlibrary.R.id.appVersionCardSummary)).getText()
                .toString().contains("Swipe-to-open for every app"));
        ViewGroup promoRows = card(cards, 3).findViewById(com.jalnetra.wearlibrary.R.id.appAppsPromoCardDetails);
        promoRows.getChildAt(0).performClick();
        Intent store = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        // The store intent opens the first promo app's market details page, and its referrer query
        // value is URL-encoded.
        assertEquals("market://details?id=com.jalnetra.weartracker&referrer=utm_source%3Dbanner", store.getDataString());

        // A licence from the watch: the bundle shows, and the cards that sell it go away.
        watchSends("/license_update", out -> { out.writeBoolean(true); out.writeBoolean(true); });
        // Two true booleans on /license_update move the subtitle from version_free to
        // version_flat.
        assertEquals(activity.getString(com.jalnetra.wearlibrary.R.string.version_flat), toolbar.getSubtitle().toString());
        assertEquals(View.GONE, card(cards, 1).findViewById(com.jalnetra.wearlibrary.R.id.appAppsCardButton).getVisibility());
        // Here the card's whole container, cards.getChildAt(2), is hidden, not just a button
        // inside it.
        assertEquals(View.GONE, cards.getChildAt(2).getVisibility());

        // The preview shows the drawn watch face, then fades to the next frame every 2 s.
        ImageView image1 = activity.findViewById(com.jalnetra.wearlibrary.R.id.appWatchImage1);
        ImageView image2 = activity.findViewById(com.jalnetra.wearlibrary.R.id.appWatchImage2);
        // The frame first drawn is read from the second image before time moves on.
        Bitmap face = bitmap(image2);
        // Advancing the main looper by 2 s runs one cycle: the old frame moves to the first image,
        // and the second image gets a new bitmap of the same width.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSame(face, bitmap(image1));
        assertNotSame(face, bitmap(image2));
        assertEquals(face.getWidth(), bitmap(image2).getWidth());
    }

    /**
     * Each child of appCardContainer wraps its card in an appCardContent view, and the card is
     * that view's first child.
     */
    private static View card(ViewGroup cards, int index) {
        return ((ViewGroup) cards.getChildAt(index).findViewById(com.jalnetra.wearlibrary.R.id.appCardContent)).getChildAt(0);
    }

    /**
     * Works only while the image holds a BitmapDrawable; any other drawable throws a
     * ClassCastException.
     */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
