/*
 * Main companion-app screen that also decides which dialog to show on each arrival. onCreate and
 * onNewIntent both pass their intent to showDialogAfterStart, so a shop request or an
 * upgrade-notification click is handled whether the activity is new or already running. The two
 * static factories build the PendingIntents carrying those extras. The options menu routes items
 * to the shop, what's-new, settings, about and community screens.
 */
package com.jalnetra.wearlauncher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalnetra.wearlibrary.phone.activities.CompanionAppActivityBase;
import com.jalnetra.wearlibrary.phone.marketing.WhatsNewDialog;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;

import java.util.Random;

@ClassMetadata(clazz = -1121905578770132168L, container = -1121905578770132168L, user = true)
public class PhoneActivity extends CompanionAppActivityBase
{
	/**
	 * The shop extra holds the SKU to open. The upgrade extra only has to be present.
	 */
	private static final String EXTRA_SHOW_SHOP = "EXTRA_SHOW_SHOP";
	private static final String EXTRA_UPGRADE_NOTIFICATION_CLICKED = "EXTRA_UPGRADE_NOTIFICATION_CLICKED";

	@MethodMetadata(method = -3171052675240054440L)
	public static PendingIntent getShowShopPendingIntent(Context context, String sku)
	{
		Intent intent = new Intent(context, PhoneActivity.class);
		intent.putExtra(EXTRA_SHOW_SHOP, sku);

		// Clears activities stacked above an existing instance of this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A random request code keeps each PendingIntent distinct. PendingIntent matching ignores
		// extras, so with a fixed code FLAG_UPDATE_CURRENT would overwrite the SKU of an earlier
		// pending intent.
		return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

	}

	@MethodMetadata(method = 301834685845726083L)
	public static PendingIntent getPackageUpgradedNotificationClickedPendingIntent(Context context)
	{
		Intent intent = new Intent(context, PhoneActivity.class);
		intent.putExtra(EXTRA_UPGRADE_NOTIFICATION_CLICKED, true);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	@MethodMetadata(method = -763963526225620168L)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContent(R.string.app_name_watch, R.drawable.ic_launcher_wear, 120000, new int[]{R.drawable.screenshot1, R.drawable.screenshot2, R.drawable.screenshot3});

		showDialogAfterStart(getIntent());
	}

	@Override
	@MethodMetadata(method = -3088858366923377580L)
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		showDialogAfterStart(intent);
	}

	@MethodMetadata(method = 15118201244345208L)
	private void showDialogAfterStart(Intent intent)
	{
		// Checked in order: a shop extra wins over the upgrade extra. The cross-promotion is
		// offered only when neither extra is present, and its callback does nothing.
		if (intent.hasExtra(EXTRA_SHOW_SHOP))
		{
			String sku = intent.getStringExtra(EXTRA_SHOW_SHOP);
			showShop(sku);
		}
		else if (intent.hasExtra(EXTRA_UPGRADE_NOTIFICATION_CLICKED))
		{
			WhatsNewDialog.show(this);
		}
		else
		{
			WhatsNewDialog.showCrossPromoOnce(this, new Runnable()
			{
				@Override
				@MethodMetadata(method = -695565963261813177L)
				public void run()
				{

				}
			});
		}
	}

	@Override
	@MethodMetadata(method = -6259720015323363600L)
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_phone, menu);
		return true;
	}

	@Override
	@MethodMetadata(method = -4585818361873062303L)
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Both purchase entries are hidden each time the menu is prepared, whatever the inflated
		// menu declares.
		menu.findItem(R.id.menuPurchase).setVisible(false);
		menu.findItem(R.id.mainMenuBundlePurchase).setVisible(false);

		return true;
	}

	@Override
	@MethodMetadata(method = -417399625822127487L)
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menuPurchase:
				showShopFromFullVersionButton();
				break;
			case R.id.mainMenuBundlePurchase:
				showShopFromBundleButton();
				break;
			case R.id.menuWhatsNew:
				WhatsNewDialog.show(this);
				break;
			case R.id.menuSettings:
				SettingsActivity.show(this);
				break;
			case R.id.menuAbout:
				showAboutDialog("about.html");
				break;
			case R.id.menuCommunity:
				showCommunities();
				break;
		}
		// Returns true for every item, including IDs not matched above, so no selection reaches
		// the superclass.
		return true;
	}

	@Override
	@MethodMetadata(method = 2076913740666313808L)
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}
