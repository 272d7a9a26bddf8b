/*
 * Shows an ad's landing page, or a given URL, full screen inside the app, and sends whatever the
 * web view should not handle to an external activity. The constructor builds the whole view tree
 * once. load then picks the URL, zoom and entry animation from the AdData and installs
 * LandingPageWebViewClient. That client's link decisions and LandingPageDownloadListener's
 * downloads both call back into openExternal. The close listener and the back key work on the same
 * webView field, which the listeners read directly.
 */
package com.galsavan.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Browser;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.InputStream;

/**
 * The Class LandingPageDialog.
 */
public class LandingPageDialog extends Dialog {

    /** The context. */
    private Context context;

    /** The display. */
    private Display display;

    /** The root. */
    private RelativeLayout root;

    /** The web view. */
    WebView webView;

    /** The web layout params. */
    private LayoutParams webParams;

    /** The close bar. */
    private RelativeLayout closeBar;

    /** The close bar params. */
    private LayoutParams closeBarParams;

    /** The close button. */
    private ImageButton closeButton;

    /** The ad info. */
    private AdData adInfo;

    /**
     * Instantiates a new landing page dialog.
     *
     * @param context the context
     */
    @SuppressWarnings("deprecation")
    LandingPageDialog(Context context) {
        // Full-screen dialog that shows an ad landing page in a WebView, with a close button at
        // the top right.
        super(context);
        // Kept as passed in, not as the application context, because openExternal casts this field
        // to Activity. The views below are built on it too.
        this.context = context;
        // Window features must be requested before setContentView, which runs at the end of this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Hides the status bar so the page fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window, so only the web view and close button show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Kept for its height, used as the slide-up distance in load.
        display = wm.getDefaultDisplay();

        // The root all other views are added to. load animates this view when it slides the dialog
        // up.
        root = new RelativeLayout(this.context);
        root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        root.setBackgroundColor(Color.TRANSPARENT);

        webView = new WebView(this.context);
        // Scripts and plugins run in landing pages. Overview mode with a wide viewport starts the
        // page zoomed out to the screen width, and the zoom controls let the user zoom back in.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginsEnabled(true);

        // Downloads started in the page are handed to openExternal instead of the web view.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setDownloadListener(new LandingPageDownloadListener(this));
        // Fills the root, so the close bar overlaps the top of the page rather than taking space
        // from it.
        webParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(webParams);

        // Built on the application context, unlike the other views, which use the dialog's
        // context.
        closeBar = new RelativeLayout(getContext().getApplicationContext());
        closeBarParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Negative top and right margins of 10 dp shift the close bar up and to the right, into
        // the corner.
        closeBarParams.setMargins(0, -AdUtils.dpToPx(getContext(), 10),
                -AdUtils.dpToPx(getContext(), 10), 0);
        closeBar.setLayoutParams(closeBarParams);
        closeBar.setBackgroundColor(Color.TRANSPARENT);
        // Right gravity puts the button at the bar's right end.
        closeBar.setGravity(Gravity.RIGHT);
        closeButton = new ImageButton(getContext());
        // If the asset fails to open or decode, the catch skips every later step, including
        // setContentView.
        try {
            // pop_btn_x.png is read from the app's assets, so the host app must ship it.
            InputStream closeBtnImg = getContext().getApplicationContext()
                    .getAssets().open("pop_btn_x.png");

            Bitmap btnImage = BitmapFactory.decodeStream(closeBtnImg);
            // Closed as soon as the bitmap is decoded, since the bitmap no longer needs the
            // stream.
            closeBtnImg.close();
            // The image is scaled by 1.2, e.g. 50 px wide gives 60 px.
            closeButton.setImageBitmap(Bitmap.createScaledBitmap(btnImage,
                    (int) (btnImage.getWidth() * 1.2),
                    (int) (btnImage.getHeight() * 1.2), true));

            closeButton.setBackgroundColor(Color.TRANSPARENT);

            closeButton.setOnClickListener(new LandingPageCloseListener(this));
            // The web view is added before the close bar. A RelativeLayout draws later children on
            // top, so the button stays visible over the page.
            root.addView(webView);
            closeBar.addView(closeButton);

            root.addView(closeBar);

            setContentView(root);
        } catch (Exception e) {
        }
    }

    /**
     * Open external.
     *
     * @param url the url
     * @return true, if successful
     */
    final boolean openExternal(final String url) {
        // Returns false only when no activity can handle the URL. FLAG_ACTIVITY_NEW_TASK is
        // required because the activity is started from the application context.
        boolean retval = true;
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // BROWSABLE limits the match to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // This extra lets the browser reuse a single window for this package.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getContext()
                .getApplicationContext().getPackageName());
        // The slide-up animation is looked up by name in the host app's package at run time. When
        // it is absent, getIdentifier gives 0 and the activity opens with no enter animation.
        try {
            getContext().getApplicationContext().startActivity(intent);
            // load() must run first, because only load() sets adInfo. For the coververtical
            // transition, the dialog's context must be an Activity.
            if (adInfo.getTransition().equals("coververtical")) {
                ((Activity) this.context).overridePendingTransition(getContext()
                        .getResources().getIdentifier("galsavan_slide_up",
                                "anim", getContext().getPackageName()), 0);
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught. For example, a scheme no installed app
            // handles gives false, which shouldOverrideUrlLoading hands back to the web view.
            retval = false;
        }
        return retval;
    }

    /**
     * Load.
     *
     * @param adData the ad data
     * @param viewUtil the request parameters
     * @param landingMode the landing mode
     * @param url the url
     */
    void load(final AdData adData, final AdUtils viewUtil, boolean landingMode, final String url) {
        // Stored first because openExternal reads the transition from adInfo on every external
        // link, including links from the page loaded below.
        this.adInfo = adData;
        // The slide-up runs only when showing the ad's own landing URL, not in landing mode.
        if (!landingMode) {
            if (adData.getTransition().equals("coververtical")) {
                // The slide distance is the full display height read in the constructor.
                AdUtils.slideUp(root, display.getHeight());
            }
        }

        // Only the exact, case-sensitive value "Y" selects FAR zoom density. Any other value
        // leaves the default.
        if (adData.getZoomOut().equals("Y")) {
            webView.getSettings().setDefaultZoom(
                    WebSettings.ZoomDensity.FAR);
        }
        // Landing mode opens the given URL. Otherwise the ad's landing URL is opened.
        if (landingMode) {
            // The given URL goes through AdUtils.normalize first, while the ad's own landing URL
            // is loaded as stored.
            webView.loadUrl(AdUtils.normalize(url));
        } else {
            webView.loadUrl(adData.getLandingUrl());
        }

        // Every load call installs a new client bound to this dialog, and that client routes links
        // back to openExternal.
        webView.setWebViewClient(new LandingPageWebViewClient(this));
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web view history while there is one. Only after that does the
        // dialog handle the key.
        boolean rval = false;
        // For example, after following two links inside the page, two back presses return to the
        // first page and a third is passed to Dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else {
            rval = super.onKeyDown(keyCode, event);
        }
        return rval;
    }
}
