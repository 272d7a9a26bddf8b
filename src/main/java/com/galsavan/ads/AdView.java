/*
 * Drives the ad cycle of a banner view and keeps its state. The constructor reads AdParams, fixes
 * the cache paths, and starts two threads and the first load. A load works through the hooks here
 * (prepareRequest, applyAdData, onLoadFinished or onLoadFailed, and onLayoutFinished), some of
 * them on a worker thread. onLoadFinished sets up a daemon Timer whose task leads to refreshAd,
 * which hands off to AdResponse. The static fields are shared by every instance, so a second view
 * overwrites the first view's ad and timer.
 */
package com.galsavan.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import app.ads.animation.Rotate3dAnimation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * The SDK's banner view. It loads an ad as soon as it is built, shows it, and loads the next one
 * every refresh interval. The host sets the SDK's identity beforehand with AdParams.setAdParams
 * and hears of each ad through an AdListener.
 *
 * The ad state is static: the process has one current ad, one layout and one refresh timer.
 */
public class AdView extends RelativeLayout {

    /** The current ad. */
    static AdData adData = new AdData();

    /** The request parameters of the current load. */
    static AdUtils adParams = new AdUtils();

    /** The request of the current load. */
    static AdConfig adConfig;

    /** The app's package name and version. */
    static String appId;
    static String appVersion;

    /** Where images and resource files are cached, ending with a separator. */
    static String cacheDir;

    /** The layout of the current ad. */
    static AdLayoutView layout;

    /** Runs RefreshTask every refresh interval; null while no refresh is scheduled. */
    static Timer refreshTimer;

    /** The interval refreshTimer runs at, in milliseconds. */
    static int timerInterval;

    /** Network type and last known position, sent with each request. */
    static String networkType = "";
    static String latitude = "";
    static String longitude = "";

    /** The screen, whose size gives the banner height (a tenth of the longer side). */
    Display adArea;

    AdHandler adHandler;
    AdContainerLayout containerLayout;
    AdListener adListener;
    AdCallback adCallback;

    String adId;
    String adTag = "";
    String adType;
    String appKey;
    String clientId;
    String language;
    String mediaType;
    String osVersion = Build.VERSION.RELEASE;
    String pageKey = "";
    String platform;
    String sdkVersion = "1.5.0";
    String sessionId = UUID.randomUUID().toString();
    String sourceKey = "";
    String zoneId = "";
    String extraParam1 = "";
    String extraParam2 = "";

    /** "0" while no error is recorded. */
    String errorCode = "0";
    String errorMessage = "";

    Bitmap adImage;
    List<AdItem> adItems;

    int adWidth;
    int bannerHeight;
    /** In milliseconds. */
    int refreshInterval;

    /**
     * busy is checked in refreshAd, on whatever thread calls it, and again in handleResponse on
     * the UI thread; a request is dropped whenever it is set.
     */
    boolean busy;
    /** Set for a refresh, which reuses the device state of the first load. */
    boolean loading;
    boolean connectFailed;
    boolean fullScreen;
    /**
     * When false, onLoadFinished schedules no timer. A timer already running keeps going until its
     * interval changes or destroy runs.
     */
    boolean refreshEnabled = true;

    /** The image cache folder and the .nomedia file that keeps it out of the gallery. */
    File mediaDir;
    File mediaFile;

    private final ModuleCheckHandler moduleCheckHandler;
    private final AdResponse adResponse;

    /**
     * Builds the view from the values given to AdParams and starts the first load.
     *
     * @param context the context, an Activity for the ads that open dialogs
     */
    public AdView(final Context context) {
        super(context);

        appKey = AdUtils.normalize(AdParams.appKey);
        adType = AdUtils.normalize(AdParams.adType);
        // An empty or missing ad type defaults to "cpc".
        if (adType.equals("")) {
            adType = "cpc";
        }
        clientId = AdUtils.normalize(AdParams.clientId);
        adId = AdUtils.normalize(AdParams.deviceId);
        language = AdUtils.normalize(AdParams.locale);
        platform = String.valueOf(AdParams.platformType);
        // Test mode asks for the SDK's test media; DownloadCheckThread skips it
        mediaType = AdParams.testMode ? "GALSAVAN" : "APP";
        appId = context.getPackageName();
        appVersion = AdUtils.normalize(AdParams.clientVersion);

        adArea = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // getCacheDir is the app's private cache, which the system may clear when storage runs
        // low.
        cacheDir = context.getCacheDir().getPath() + "/galsavan/";
        mediaDir = new File(cacheDir);
        mediaFile = new File(mediaDir, ".nomedia");

        // Both handlers are made here, on the thread that builds the view and before any job
        // starts, so the jobs and refreshAd never find them null.
        moduleCheckHandler = new ModuleCheckHandler(this);
        adResponse = new AdResponse(this);

        new MediaFileThread(this).start();
        new DownloadCheckThread(this).start();
        // The first load is started directly rather than through refreshAd, so loading stays false
        // for it.
        new AdLoadTask(this, this).execute();
    }

    /**
     * Sets the listener that hears of the ads.
     */
    public void setAdListener(final AdListener listener) {
        adListener = listener;
    }

    /**
     * Loads the next ad unless a load is running. The refresh timer calls it from its own thread;
     * the load itself starts on the UI thread.
     */
    public void refreshAd() {
        if (!busy) {
            // loading is set before the message goes out, which marks the coming load as a
            // refresh.
            loading = true;
            adResponse.dispatcher.sendEmptyMessage(0);
        }
    }

    /**
     * Takes the ad down and stops the refreshes.
     */
    public void destroy() {
        // The timer is static, so destroying any view stops the refreshes of all of them. The
        // static layout and ad stay as they are.
        stopAd();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Takes the ad off the view.
     */
    void stopAd() {
        removeAllViews();
    }

    /**
     * A refresh sends the network and position of the previous lookup again.
     */
    void reuseDeviceState() {
    }

    /**
     * Looks up the network type: "wifi", "mobile" and so on, "none" when offline.
     */
    void getNetworkState() {
        try {
            final NetworkInfo info = ((ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A network that is present but not connected also counts as "none". If the lookup
            // throws, the previous value is kept.
            networkType = (info != null && info.isConnected()) ? AdUtils.normalize(info.getTypeName()).toLowerCase()
                    : "none";
        } catch (Exception e) {
            Log.i("Galsavan Ads", "Network state unavailable");
        }
    }

    /**
     * Looks up the last known position, when the app may read it.
     */
    void getGpsInfo() {
        try {
            // Only the network provider's last cached fix is read, so no update is requested.
            // Without location permission, the SecurityException is caught and the old values
            // stay.
            final Location location = ((LocationManager) getContext()
                    .getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A null fix leaves latitude and longitude at their earlier values, which are "" if no
            // fix was ever found.
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        } catch (Exception e) {
            Log.i("Galsavan Ads", "Location unavailable");
        }
    }

    /**
     * The server asked for the module check: ModuleCheckHandler marks the 3-D module, which the
     * next requests then name.
     */
    void runOptionalCheck() {
        moduleCheckHandler.sendEmptyMessage(0);
    }

    /**
     * Clears the error of the previous load.
     */
    void prepareRequest() {
        errorCode = "0";
        errorMessage = "";
    }

    /**
     * Notes whether the ad fills the view rather than a banner strip. Runs on the worker thread.
     */
    void applyAdData() {
        // This is a substring test on the list. "banner" or "rich" is found and gives false, while
        // "popup" or "popup_video" is not found and gives true.
        fullScreen = !"text, banner, rich, banner_3d".contains(adData.getAdType());
    }

    /**
     * Schedules the refreshes at the interval the load has worked out, again when it changes. Runs
     * on the worker thread as well, so it touches no view.
     */
    void onLoadFinished() {
        // Suppose a timer runs at 60000 ms and the new interval is 30000. The old timer is
        // cancelled, and a new one fires first after 30000 ms and every 30000 ms after that. A new
        // interval of 0 cancels the timer and schedules none, which stops the refreshes.
        if (refreshTimer != null && timerInterval != refreshInterval) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshEnabled && refreshInterval > 0 && refreshTimer == null) {
            timerInterval = refreshInterval;
            // The timer thread is a daemon, so it never keeps the JVM from exiting on its own.
            refreshTimer = new Timer("Galsavan refresh", true);
            refreshTimer.schedule(new RefreshTask(this), refreshInterval, refreshInterval);
        }
    }

    /**
     * Tells the listener that the load gave no ad.
     */
    void onLoadFailed() {
        Log.i("Galsavan Ads", "No ad: " + errorCode + " " + errorMessage);
        if (adListener != null) {
            adListener.onAdFailed(errorCode, errorMessage);
        }
    }

    /**
     * An ad that fills the view is put on it at once; its content shows when it has loaded.
     * A banner is put on by AdHandler.
     */
    void onLayoutFinished() {
        if (fullScreen && layout != null) {
            // post queues the runnable on the view's UI thread, so the layout is touched there
            // even when this method is called from another thread.
            post(new LayoutRunnable(this));
        }
    }

    /**
     * First half of the flip: the new layout turns from 0 to 180 degrees about its top centre,
     * then FlipAnimationListener turns it on to 360.
     */
    void setCurrentAdsAnimation(final View view) {
        // adWidth is read from the display again on every flip, so the pivot follows a rotated
        // screen; a 1080 px wide display turns about x = 540.
        adWidth = adArea.getWidth();
        final Rotate3dAnimation rotateAnim = new Rotate3dAnimation(0, 180, adWidth / 2f, 0f, 0f,
                false);
        rotateAnim.setDuration(500);
        rotateAnim.setInterpolator(new AccelerateInterpolator());
        rotateAnim.setAnimationListener(new FlipAnimationListener(this));
        view.startAnimation(rotateAnim);
    }

    /* (non-Javadoc)
     * @see android.view.View#onWindowVisibilityChanged(int)
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            post(new ModulePauseRunnable(this));
        }
    }

    /**
     * Fetches and decodes an image; null when that fails. Not for the UI thread.
     */
    static Bitmap loadBitmap(final String url) {
        try {
            final HttpURLConnection conn = AdUtils.open(url);
            final InputStream in = conn.getInputStream();
            try {
                // BitmapFactory.decodeStream returns null for data it cannot decode, so a
                // non-image answer also yields null without an exception.
                return BitmapFactory.decodeStream(new SkipInputStream(new BufferedInputStream(in,
                        4096)));
            } finally {
                // The stream is closed and the connection dropped after decoding, even when
                // decoding throws.
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.i("Galsavan Ads", "Image download failed: " + url);
            return null;
        }
    }
}
