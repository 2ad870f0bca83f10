/*
 * Base activity for a phone companion app that builds one scrolling screen and keeps it in step
 * with the license state. A subclass calls setContent, which inflates the layout (with or without
 * a side drawer), adds a hidden floating button, starts a rotating watch-preview animation and
 * stacks the status, apps, version and promo cards. Scroll position and drawer slide each feed a
 * 0..1 offset, and the larger of the two drives the toolbar and status bar colours. A license
 * listener registered in onCreate calls onUpdateLicensed, which refreshes the subtitle and the
 * apps and version cards created in setContent. Activity and permission results are forwarded to
 * the shop and Google API helpers.
 */
package com.jalnetra.wearlibrary.phone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetra.googleapis.GoogleApiProviderBase;
import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.marketing.InAppShop;
import com.jalnetra.util.BitmapHelper;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.features.Analytics;
import com.jalnetra.wearlibrary.phone.features.CompanionApp;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityAppsCard;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityAppsPromoCard;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityStatusCard;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityVersionCard;
import com.jalnetra.wearlibrary.phone.util.ListenerScrollView;
import com.jalnetra.wearlibrary.phone.util.ModalDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class CompanionAppActivityBase extends AppCompatActivity {

    private DrawerLayout drawer;
    private Toolbar drawerToolbar;
    private FloatingActionButton primaryButton;
    private Runnable permissionsGrantedRunnable;
    /**
     * Both offsets stay in 0..1: the scroll offset is capped with Math.min, and the drawer offset
     * comes straight from the drawer's slide callback.
     */
    private float mainScrollOffset, mainDrawerOffset;
    private CompanionAppActivityStatusCard statusCard;
    private CompanionAppActivityAppsCard appsCard;
    private CompanionAppActivityVersionCard versionCard;

    private Toolbar toolbar;


    public CompanionAppActivityBase() {
        super();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback can arrive after the activity is gone, so isDestroyed guards it and no
        // views of a dead activity are touched.
        LicenseState.setOnUpdateLicensedListenerListener(this, new LicenseState.OnUpdateLicensedListener() {
            @Override
            public void onUpdateLicensed() {
                if (!isDestroyed())
                    CompanionAppActivityBase.this.onUpdateLicensed();
            }
        });
        
        // Runs on every creation, recreations included, before any layout exists; setContent is
        // left to the subclass.
        CompanionApp.queryStandaloneWatchApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeated on each resume so that purchases made elsewhere while the activity was paused
        // show up.
        InAppShop.getInstance().checkAlreadyPurchasedAsync(true,true);
    }

    /**
     * Passing 0 as the drawer layout selects the plain layout without a drawer.
     */
    protected void setContent(int watchText, int watchImage, int setupInstructionsText, int[] screenshotDrawables) {
        setContent(0, 0, watchText, watchImage, setupInstructionsText, screenshotDrawables);
    }

    /**
     * Must be called once by the subclass after onCreate; every view lookup, the floating button,
     * the cards and the bar colouring depend on the layout set here. A drawerContentLayout of 0
     * means no drawer; otherwise drawerTitle is set on the drawer's own toolbar.
     */
    protected void setContent(
        int drawerContentLayout, int drawerTitle,
        int watchText, int watchImage, int setupInstructionsText, int[] screenshotDrawables
    ) {
        if (drawerContentLayout != 0) {
            super.setContentView(R.layout.activity_app_drawer);
            toolbar = (Toolbar) findViewById(R.id.appToolbar);
            setSupportActionBar(toolbar);

            drawer = (DrawerLayout) findViewById(R.id.appDrawerLayout);
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // The slide offset runs from 0 (closed) to 1 (open), so opening the drawer
                    // fades the bars in just as scrolling does.
                    mainDrawerOffset = slideOffset;
                    updateBarAlpha();
                }

                @Override
                public void onDrawerOpened(View drawerView) { }
                @Override
                public void onDrawerClosed(View drawerView) { }
                @Override
                public void onDrawerStateChanged(int newState) { }
            });
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close
            );
            // The toggle also listens to the drawer so the toolbar icon follows the drawer's open
            // and closed state.
            drawer.setDrawerListener(toggle);
            // Aligns the toggle icon with the drawer's current state.
            toggle.syncState();
            
            LinearLayout drawerContentContainer = (LinearLayout) findViewById(R.id.appDrawerContent);
            // Cleared first so the container holds only the subclass's layout and not whatever the
            // shared layout placed there.
            drawerContentContainer.removeAllViews();
            LayoutInflater
                .from(this)
                .inflate(drawerContentLayout, drawerContentContainer);

            drawerToolbar = (Toolbar) findViewById(R.id.appDrawerToolbar);
            drawerToolbar.setTitle(drawerTitle);

        } else {
            super.setContentView(R.layout.activity_app);
            toolbar = (Toolbar) findViewById(R.id.appToolbar);
            setSupportActionBar(toolbar);
        }

        // Needs the toolbar found just above, so it has to run after setContentView.
        setVersionSubtitle();

        // create attaches the button to the appMain view and leaves it GONE, so it cannot run
        // before the layout exists.
        primaryButton = FloatingActionButton.create(this);

        final View watchImageView = findViewById(R.id.appWatchImageBackground);
        ListenerScrollView scrollView = (ListenerScrollView) findViewById(R.id.appScrollView);
        scrollView.setOnScrollListener(new ListenerScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // Parallax: the watch image moves at half the scroll speed, e.g. scrollY 300
                // shifts it up by 150 px, while the button moves up in full with the content.
                watchImageView.setTranslationY(-scrollY / 2);
                primaryButton.setTranslationY(-scrollY);
                // Converts pixels to dp and maps 127.5 dp of scrolling to full opacity. At density
                // 2 a scrollY of 100 px gives 100 / 2 * 2 / 255 ≈ 0.39, and 255 px or more gives
                // 1.
                mainScrollOffset = Math.min(scrollY  / getResources().getDisplayMetrics().density * 2 / 255f, 1f);
                updateBarAlpha();
            }
        });
        // Applies the initial colours before any scroll or slide event arrives, while both offsets
        // are still 0.
        updateBarAlpha();

        Analytics.logPhoneProperties(this);

        // Called after the layout is set, because the animation looks up appWatchImage1 and
        // appWatchImage2.
        startWatchImageAnimation(screenshotDrawables, watchImage, watchText);

        statusCard = new CompanionAppActivityStatusCard(this);
        addCard(statusCard);
        // Every card is attached before its update call, so it is already in the hierarchy when
        // filled and showCard can reach its frame.
        statusCard.update(this,setupInstructionsText, watchText);

        appsCard = new CompanionAppActivityAppsCard(this);
        addCard(appsCard);
        appsCard.update(this);

        versionCard = new CompanionAppActivityVersionCard(this);
        addCard(versionCard);
        versionCard.update(this);

        List<String> collectionIDs = JalnetraWearApps.getOtherAppsCollections(this);
        // Only released collections get a promo card, one card per collection, appended below the
        // version card in list order.
        for (String collectionID : collectionIDs) {
            if (JalnetraWearApps.isReleased(this, collectionID)) {
                CompanionAppActivityAppsPromoCard promoCard = new CompanionAppActivityAppsPromoCard(this);
                addCard(promoCard);
                promoCard.update(this, collectionID);
            }
        }
    }

    /**
     * Wraps the card view in a freshly inflated card frame, filling its width (-1, MATCH_PARENT)
     * and wrapping its height (-2, WRAP_CONTENT), then appends the frame to the card column so
     * cards appear in call order.
     */
    private void addCard(View view) {
        ViewGroup cardContainer = (ViewGroup) LayoutInflater
            .from(this)
            .inflate(R.layout.activity_app_card, null);
        ((ViewGroup) cardContainer.findViewById(R.id.appCardContent)).addView(view, -1, -2);
        ((ViewGroup) findViewById(R.id.appCardContainer)).addView(cardContainer, -1, -2);
    }

    /**
     * Hides or shows a whole card frame by going two parents up from the content view. This relies
     * on the nesting that addCard builds, so it only fits views added through addCard.
     */
    public void showCard(View view, boolean show) {
        View cardContainer = (View) view.getParent().getParent();
        cardContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Whichever of scroll or drawer is further along wins. With the drawer half open (0.5) and a
     * scroll offset of 0.2, the bars use 0.5.
     */
    private void updateBarAlpha() {
        setBarAlpha(Math.max(mainScrollOffset, mainDrawerOffset));
    }

    /**
     * alphaFactor must lie in 0..1. The toolbar keeps the primary colour's RGB and only its alpha
     * changes: 0.5 gives alpha (int)127.5 = 127.
     */
    private void setBarAlpha(float alphaFactor) {
        int primaryColor = getResources().getColor(R.color.colorPrimary);
        int alphaColor = Color.argb(
            (int) (255 * alphaFactor),
            Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)
        );
        toolbar.setBackgroundColor(alphaColor);

        // Window.setStatusBarColor exists only from Lollipop on; older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int backgroundColor = getResources().getColor(R.color.appBackground1);
            // With a background channel of 255, a dark channel of 0 and a factor of 0.5, the
            // blended channel is 127. Unlike the toolbar, the status bar colour stays opaque.
            int primaryColorDark = getResources().getColor(R.color.colorPrimaryDark);
            // blend the status bar from the background color towards the dark primary color per channel
            int color = Color.rgb(
                (int) (Color.red(backgroundColor) * (1f - alphaFactor) + Color.red(primaryColorDark) * alphaFactor),
                (int) (Color.green(backgroundColor) * (1f - alphaFactor) + Color.green(primaryColorDark) * alphaFactor),
                (int) (Color.blue(backgroundColor) * (1f - alphaFactor) + Color.blue(primaryColorDark) * alphaFactor)
            );
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Writes the license-dependent version label as the toolbar subtitle and makes it tappable.
     * Also called from onUpdateLicensed so the label follows license changes.
     */
    public void setVersionSubtitle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolbar);
        toolbar.setSubtitle(getVersionString());
        TextView versionTextView = null;
        TextView subtitleTextView = null;
        // Walks the toolbar's TextView children. The one whose text equals the version string is
        // matched as the version view; any other TextView is kept in the second variable, and the
        // last one found wins. Both end up with the same shop listener.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                if (((TextView) view).getText().equals(getVersionString()))
                    versionTextView = (TextView) view;
                else
                    subtitleTextView = (TextView) view;
            }
        }
        if (versionTextView != null)
            setTitleOnClickListener(versionTextView);
        if (subtitleTextView != null)
            setTitleOnClickListener(subtitleTextView);
    }

    private void setTitleOnClickListener(final TextView titleTextView) {
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap opens the shop only on a version that is not full.
                if (!LicenseState.isFullVersion(CompanionAppActivityBase.this))
                    showShop("titlebar");
            }
        });
    }

    /**
     * Checked in order, so a flat bundle is reported as such even when the full-version check
     * would also succeed.
     */
    public String getVersionString() {
        if (LicenseState.isFlatBundle(this))
            return getApplicationContext().getString(R.string.version_flat);
        else if (isFullVersion())
            return getApplicationContext().getString(R.string.version_full);
        else
            return getApplicationContext().getString(R.string.version_free);
    }

    /**
     * appAboutFile is an asset path to an HTML template. On an IOException the stack trace is
     * printed and the dialog shows an empty WebView with only the OK button.
     */
    protected void showAboutDialog(final String appAboutFile) {
        new ModalDialog() {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                WebView webView = new WebView(getActivity());
                webView.getSettings().setJavaScriptEnabled(true);
                try {
                    InputStream inputStream = getAssets().open(appAboutFile);
                    if (inputStream != null) {
                        String about = IOUtils.toString(inputStream);
                        inputStream.close();
                        // Fills the template placeholders $appname and $currentyear. The year
                        // comes from the device clock each time the dialog is built.
                        about = about.replace("$appname", getApplicationName());
                        about = about.replace("$currentyear", "" + Calendar.getInstance().get(Calendar.YEAR));
                        webView.loadData(about, "text/html", "UTF8");
                        // 5 dp of padding: 10 px at density 2.
                        int padding = (int) (5 * getActivity().getResources().getDisplayMetrics().density);
                        webView.setPadding(padding, padding, padding, padding);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder
                    .setView(webView)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                return builder.create();
            }
        }.show(this);
    }

    private String getApplicationName() {
        // Resolves the application's label resource, which is what replaces $appname in the about
        // HTML.
        return getString(getApplicationInfo().labelRes);
    }

    /**
     * The slide list always starts with the generated logo-and-text image, followed by one round
     * bitmap per screenshot. With no screenshots there is nothing to rotate and only the first
     * image is shown.
     */
    private void startWatchImageAnimation(int[] screenshotDrawables, int watchImage, int watchText) {
        final List<Bitmap> startWatchImages = new ArrayList<>();
        startWatchImages.add(createStartWatchImage(watchImage, watchText));
        for (int screenshotDrawable : screenshotDrawables) {
            startWatchImages.add(BitmapHelper.createRoundBitmap(this, screenshotDrawable));
        }

        ImageView watchImage2 = (ImageView) findViewById(R.id.appWatchImage2);
        // The first image goes on the front view (appWatchImage2), which is also the view that
        // fades in on each later step.
        watchImage2.setImageBitmap(startWatchImages.get(0));
        if (startWatchImages.size() > 1) {
            continueWatchImageAnimation(startWatchImages, 0);
        }
    }

    /**
     * Draws a round watch face sized in dp: at density 2 it is 460 px across, with a 110 px logo
     * at x 80 centred vertically and 36 px text starting at x 200.
     */
    private Bitmap createStartWatchImage(int watchImage, int watchText) {
        float scale = getResources().getDisplayMetrics().density;
        int size = (int) (scale * 230);
        int iconSize = (int) (scale * 55);
        int iconX = (int) (scale * 40);
        int textX = (int) (scale * 100);
        int fontSize = (int) (scale * 18);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);

        Path path = new Path();
        // A rounded rect whose corner radius is half its side is a circle. Clipping to it makes
        // every later draw circular and leaves the corners transparent from eraseColor.
        path.addRoundRect(new RectF(0,0, size, size), size/2, size/2, Path.Direction.CW);
        canvas.clipPath(path);

        Paint roundedRectPaint = new Paint();
        roundedRectPaint.setAntiAlias(true);
        roundedRectPaint.setStyle(Paint.Style.FILL);
        roundedRectPaint.setColor(getResources().getColor(R.color.watchBackground));
        canvas.drawRect(0,0, size, size, roundedRectPaint);

        Paint logoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap logo = android.graphics.BitmapFactory.decodeResource(getResources(), watchImage);
        // The logo is scaled from its full size into a square of iconSize centred on the vertical
        // midline.
        canvas.drawBitmap(
            logo,
            new Rect(0,0, logo.getWidth(), logo.getHeight()),
            new RectF(iconX, size/2 - iconSize/2, iconX + iconSize, size/2 + iconSize/2),
            logoPaint
        );

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.watchText));
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));

        String text = getString(watchText);
        // The baseline sits half a font size below the centre, so the text lines up roughly with
        // the middle of the logo: 230 + 18 = 248 px at density 2.
        canvas.drawText(text, textX, size/2 + fontSize/2, textPaint);

        return bitmap;
    }

    /**
     * Every 2000 ms shows image index on the back view and the next one on the front view, fading
     * the front in over 500 ms for a crossfade, then schedules itself with nextIndex. The loop
     * only ends when the activity is destroyed.
     */
    private void continueWatchImageAnimation(final List<Bitmap> startWatchImages, final int index) {
        // A new Handler is bound to the calling thread's looper. This is the main thread, both on
        // the first call from setContent and on each reschedule from a posted Runnable.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CompanionAppActivityBase.this.isDestroyed()) {
                    // Wraps to the start after the last image: with three images, index 2 is
                    // followed by 0.
                    int nextIndex = index == startWatchImages.size() - 1 ? 0 : index + 1;

                    ImageView watchImage1 = (ImageView) findViewById(R.id.appWatchImage1);
                    ImageView watchImage2 = (ImageView) findViewById(R.id.appWatchImage2);

                    watchImage1.setImageBitmap(startWatchImages.get(index));
                    watchImage2.setImageBitmap(startWatchImages.get(nextIndex));

                    watchImage2.setAlpha(0f);
                    watchImage2.animate().alpha(1f).setDuration(500).start();

                    continueWatchImageAnimation(startWatchImages, nextIndex);

                } else {
                    // The loop ends here. The bitmaps belong only to this list, so they are
                    // recycled once no view will show them again.
                    for (Bitmap watchImage : startWatchImages)
                        watchImage.recycle();
                }
            }
        }, 2000);
    }

    /**
     * Plain View that draws a circular button with a shadow and a centred bitmap. It is created
     * through Builder and added straight to the activity's appMain layout.
     */
    private static class FloatingActionButton extends View {

        Paint mButtonPaint;
        Paint mDrawablePaint;
        Context context;

        static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

        Bitmap mBitmap;
        boolean mHidden = false;


        public FloatingActionButton(Context context) {
            super(context);
            this.context = context;
            // As an int, -1 is 0xFFFFFFFF, so the button starts opaque white until a real colour
            // is set.
            init(-1);
        }


        /**
         * Collects size, colour, gravity and dp margins, then attaches a new button to the
         * activity's appMain view. Its size is fixed at 64 dp.
         */
        public static class Builder {
            int size;
            int color;
            int gravity;

            float scale;

            private final Activity activity;
            private FrameLayout.LayoutParams params;

            public Builder(Activity activity) {
                size = 0;
                scale = 0;
                color = Color.WHITE;
                gravity = Gravity.BOTTOM | Gravity.RIGHT;

                scale = activity.getResources().getDisplayMetrics().density;
                // 64 dp at density 1.5 gives (int)(96 + 0.5) = 96 px square.
                size = convertToPixels(64, scale);

                params = new FrameLayout.LayoutParams(size, size);
                params.gravity = gravity;
                this.activity = activity;
            }

            /**
             * Only stored here; it reaches the layout params when create runs, so the call order
             * among the with-methods does not matter for gravity.
             */
            public Builder withGravity(int gravity) {
                this.gravity = gravity;
                return this;
            }

            /**
             * Margins are converted to pixels at once with the activity's density.
             */
            public Builder withMargins(int left, int top, int right, int bottom) {
                params.setMargins(
                    convertToPixels(left, scale),
                    convertToPixels(top, scale),
                    convertToPixels(right, scale),
                    convertToPixels(bottom, scale));
                return this;
            }

            public Builder withButtonColor(int color) {
                this.color = color;
                return this;
            }


            @SuppressWarnings("deprecation")
            public FloatingActionButton create() {
                FloatingActionButton button = new FloatingActionButton(activity);
                button.setFloatingActionButtonColor(color);
                // Overrides the default gravity set in the constructor with whatever withGravity
                // stored.
                params.gravity = gravity;

                // The activity must already have a layout containing appMain, otherwise
                // findViewById returns null here.
                ViewGroup parent = (ViewGroup) activity.findViewById(R.id.appMain);
                parent.addView(button, params);

                return button;
            }

            private int convertToPixels(int dp, float scale) {
                return (int) (dp * scale + 0.5f);
            }
        }

        /**
         * The button sits at the top right, 316 dp down and 10 dp from the edge (632 px and 20 px
         * at density 2), in the primary colour, and starts GONE.
         */
        public static FloatingActionButton create(Activity activity) {
            Builder builder = new Builder(activity);
            builder.withButtonColor(activity.getResources().getColor(R.color.colorPrimary));
            builder.withGravity(Gravity.TOP | Gravity.RIGHT);
            builder.withMargins(0, 316, 10, 0);
            FloatingActionButton fab = builder.create();
            fab.setVisibility(View.GONE);
            return fab;
        }

        public void setFloatingActionButtonColor(int color) {
            init(color);
        }

        /**
         * Rebuilds both paints and redraws. setWillNotDraw(false) makes sure onDraw runs for this
         * otherwise content-free View.
         */
        public void init(int color) {
            setWillNotDraw(false);

            // Software rendering is used so the shadow layer set below is drawn on shapes;
            // hardware rendering on many Android versions draws it only for text.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mButtonPaint.setColor(color);
            mButtonPaint.setStyle(Paint.Style.FILL);
            // A shadow 10 px wide, shifted 3.5 px down, in black at alpha 100.
            mButtonPaint.setShadowLayer(10.0f, 0.0f, 3.5f, Color.argb(100, 0, 0, 0));

            mDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            setClickable(true);

            float x = getWidth() / 2;
            float y = getHeight() / 2;
            // A radius of width/2.6 keeps the circle inside the view with room for the shadow: a
            // 128 px view gets a radius of about 49 px.
            float radius = (float) (getWidth() / 2.6);

            canvas.drawCircle(x, y, radius, mButtonPaint);
            // The bitmap is scaled into the middle 40% of the view, from 30% to 70% on each axis.
            canvas.drawBitmap(
                mBitmap,
                new Rect(0,0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(getWidth() * .30f, getHeight() * .30f, getWidth() * .70f, getHeight() * .70f),
                mDrawablePaint
            );
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Dims the button to 60% while pressed and restores it on release. The base handler
            // still processes the event for clicks.
            if (event.getAction() == MotionEvent.ACTION_UP)
                setAlpha(1f);
            else if (event.getAction() == MotionEvent.ACTION_DOWN)
                setAlpha(.6f);

            return super.onTouchEvent(event);
        }
    }

    /**
     * trigger names the screen spot that opened the shop. Without a shop instance the call does
     * nothing.
     */
    public void showShop(String trigger) {
        if (InAppShop.getInstance() != null)
            InAppShop.getInstance().showShop(this, trigger);
    }

    protected void showShopFromFullVersionButton() {
        showShop("fullVersionButton");
    }

    protected void showShopFromBundleButton() {
        showShop("bundleButton");
    }

    protected boolean isFullVersion() {
        return LicenseState.isFullVersion(this);
}

    /**
     * Shows a fixed two-entry list of community links. getCount, getView and onItemClick all share
     * the positions 0 and 1, so adding an entry means changing all three together.
     */
    protected void showCommunities() {
        new ModalDialog() {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                ListView listView = new ListView(CompanionAppActivityBase.this);
                listView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return 2;
                    }

                    @Override
                    public Object getItem(int position) {
                        return position;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = convertView;
                        // Inflates a row only when there is no recycled view to reuse; the text
                        // and icon are set on every call, so recycled rows are fully overwritten.
                        if (view == null)
                            view = LayoutInflater
                                .from(CompanionAppActivityBase.this)
                                .inflate(R.layout.dialog_community_entry, null);
                        TextView text = (TextView) view.findViewById(R.id.communityName);
                        ImageView icon = (ImageView) view.findViewById(R.id.communityIcon);
                        switch (position) {
                            case 0:
                                text.setText(R.string.community_discourse);
                                icon.setImageResource(R.drawable.community_discourse);
                                break;
                            case 1:
                                text.setText(R.string.community_facebook);
                                icon.setImageResource(R.drawable.community_facebook);
                                break;
                        }
                        return view;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                {
                                    Intent discourseIntent = new Intent(Intent.ACTION_VIEW);
                                    discourseIntent.setData(Uri.parse("https://forum.example"));
                                    // NO_HISTORY keeps the opened page out of the back stack, and
                                    // NEW_DOCUMENT opens it as a separate entry in recents.
                                    discourseIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    startActivity(discourseIntent);
                                }
                                break;
                            case 1:
                                {
                                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                                    facebookIntent.setData(Uri.parse("https://www.facebook.com/examplepage/"));
                                    facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    startActivity(facebookIntent);
                                }
                                break;
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(listView);
                return builder.create();
            }
        }.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the Google API helper and, if it exists, the shop; each
        // decides for itself whether the request code is its own.
        GoogleApiProviderBase.onActivityResult(this, requestCode, resultCode, data, null);

        if (InAppShop.getInstance() != null)
            InAppShop.getInstance().onShopActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GoogleApiProviderBase.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // The pending action runs once, whatever grantResults holds, and is cleared so a later
        // result cannot run it again.
        if (permissionsGrantedRunnable != null) {
            permissionsGrantedRunnable.run();
            permissionsGrantedRunnable = null;
        }
    }

    /**
     * Relies on setContent having created the cards. Only the apps and version cards and the
     * subtitle are refreshed; the options menu is rebuilt so license-dependent items update.
     */
    protected void onUpdateLicensed() {
        invalidateOptionsMenu();
        setVersionSubtitle();

        appsCard.update(this);
        versionCard.update(this);
    }
}
