/*
 * Checks that the toolbar subtitle, the button on the third card and an intent built from the shop
 * pending intent each open a new shop popup on one running PhoneActivity. It runs under
 * StandInPhoneApplication, so billing and a catalogue are set up before the activity starts. After
 * each step, shopPopup takes the latest AlertDialog and confirms that it holds the
 * shopPopupEntries view.
 */
package com.jalnetra.wearlauncher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInPhoneApplication.class)
public class ShopEntryTest {

    @Test
    public void titleVersionCardAndOfferNotificationOpenTheShopWhileFree() {
        ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class).setup();
        PhoneActivity activity = controller.get();
        // The dialog has to be dismissed first; otherwise it would stay the latest dialog and hide
        // whether a click opened anything.
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the cross-promo of the first start

        Toolbar toolbar = activity.findViewById(com.jalnetra.wearlibrary.R.id.appToolbar);
        // The toolbar gives its subtitle view no id, so the loop finds it by matching each
        // TextView child's text against getSubtitle() and clicks that child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(toolbar.getSubtitle().toString())) {
                child.performClick();
            }
        }
        AlertDialog fromTitle = shopPopup();
        fromTitle.dismiss();

        ViewGroup cards = activity.findViewById(com.jalnetra.wearlibrary.R.id.appCardContainer);
        // Index 2 picks the third card in appCardContainer, so this line depends on the cards
        // keeping that order.
        cards.getChildAt(2).findViewById(com.jalnetra.wearlibrary.R.id.appVersionCardButton).performClick();
        AlertDialog fromVersionCard = shopPopup();
        // assertNotSame proves that a new dialog was shown, not that the dismissed one is still
        // the latest.
        assertNotSame(fromTitle, fromVersionCard);
        fromVersionCard.dismiss();

        // The pending intent's saved Intent, built with the source "notification", is delivered
        // through newIntent, as a tap on the notification would deliver it.
        controller.newIntent(Shadows.shadowOf(PhoneActivity.getShowShopPendingIntent(RuntimeEnvironment.getApplication(), "notification"))
                .getSavedIntent());
        assertNotSame(fromVersionCard, shopPopup());
    }

    /**
     * getLatestAlertDialog gives null when no dialog has been shown, so the test then fails here
     * as well as when the dialog lacks shopPopupEntries.
     */
    private static AlertDialog shopPopup() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog.findViewById(com.jalnetra.wearlibrary.R.id.shopPopupEntries));
        return dialog;
    }
}
