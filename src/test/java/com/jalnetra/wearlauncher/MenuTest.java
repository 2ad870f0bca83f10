/*
 * Opens each item of the PhoneActivity toolbar menu in turn and checks what it shows or starts.
 * These are the what's-new dialog, the settings screen, the about page loaded as HTML into a
 * WebView, and a list of two community pages. Both purchase items must be hidden.
 */
package com.jalnetra.wearlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInPhoneApplication.class)
public class MenuTest {

    @Test
    public void menuOpensWhatsNewSettingsAboutAndCommunitiesWithPurchasesHidden() {
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the cross-promo of the first start
        ShadowApplication application = Shadows.shadowOf(activity.getApplication());
        Menu menu = ((Toolbar) activity.findViewById(com.jalnetra.wearlibrary.R.id.appToolbar)).getMenu();
        assertFalse(menu.findItem(R.id.menuPurchase).isVisible());
        assertFalse(menu.findItem(R.id.mainMenuBundlePurchase).isVisible());

        menu.performIdentifierAction(R.id.menuWhatsNew, 0);
        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What's new in Wear Launcher", Shadows.shadowOf(whatsNew).getTitle().toString());
        // texts gathers every TextView in the dialog's view tree, so the line is found wherever
        // the layout places it.
        assertTrue(texts(whatsNew.getWindow().getDecorView()).contains("- Settings are shared between phone and watch"));

        menu.performIdentifierAction(R.id.menuSettings, 0);
        // getNextStartedActivity takes the oldest started intent off Robolectric's queue, so each
        // call sees the next start.
        assertEquals(SettingsActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());

        menu.performIdentifierAction(R.id.menuAbout, 0);
        WebView about = (WebView) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // getLastLoadData returns the HTML that was handed to loadData.
        String html = Shadows.shadowOf(about).getLastLoadData().data;
        assertTrue(html.contains("<h3>Wear Launcher</h3>"));
        assertTrue(html.contains("&copy; " + Calendar.getInstance().get(Calendar.YEAR)));

        menu.performIdentifierAction(R.id.menuCommunity, 0);
        ListView communities = (ListView) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(2, communities.getCount());
        // Each click's intent is taken off the queue before the next click, so the forum and the
        // second page map to positions 0 and 1.
        communities.performItemClick(null, 0, 0);
        Intent forum = application.getNextStartedActivity();
        communities.performItemClick(null, 1, 1);
        Intent facebook = application.getNextStartedActivity();
        // Action and data URI are joined into one string, so one assert checks both.
        assertEquals(Intent.ACTION_VIEW + " https://forum.example", forum.getAction() + " " + forum.getDataString());
        assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/examplepage/", facebook.getAction() + " " + facebook.getDataString());
    }

    /** The texts of every TextView under the view, one a line. */
    static String texts(View view) {
        // Walks the tree depth-first. A TextView adds its text and a newline, a ViewGroup recurses
        // into its children in order, and any other view adds nothing. A layout holding TextViews
        // "a" and "b" yields "a\nb\n".
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
