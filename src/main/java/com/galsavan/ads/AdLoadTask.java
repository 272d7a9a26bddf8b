/*
 * Loads one ad for an AdView in two steps. loadAds lowers its thread's priority, fills the shared
 * static request parameters, asks the server for ad items and copies each item into the shared
 * AdView.adData, reading or fetching its image along the way. setupLayout builds a new
 * AdLayoutView from that data, binds it with a fresh AdHandler and wraps the previous layout in a
 * container. The constructor sets busy and setupLayout's finally clears it. Failures in loadAds
 * only set errorCode and errorMessage and are swallowed, so setupLayout spots an unusable load by
 * checking required adData fields.
 */
package com.galsavan.ads;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * The Class AdLoadTask.
 */
class AdLoadTask extends AsyncTaskBase<AdView, Void, Void> {
    
    /** The m_ad view. */
    final AdView m_adView;
    
    /**
     * Instantiates a new adLoad task.
     *
     * @param adview the adview
     * @param parent the parent
     */
    public AdLoadTask(final AdView adview, final AdView parent) {
        super(parent);     
        m_adView = adview;
        // Busy is set as soon as the task exists, before any work; AdHandler reads it, and
        // setupLayout's finally clears it.
        m_adView.busy = true;
    }

    /**
     * {@inheritDoc}.
     *
     * @param adview the adview
     * @param params the params
     * @return the void
     */
    @Override
    protected Void loadAds(final AdView adview, final Void... params) {
        Thread.currentThread().setPriority(AdParams.threadPriority);
        try {
            // Reset here so that a failure on an earlier load does not carry over to this one.
            m_adView.connectFailed = false;
            
            AdView.adParams.setParams(m_adView.adType, m_adView.mediaType,
                    m_adView.appKey, m_adView.clientId, m_adView.adTag,
                    AdView.appId, AdView.appVersion,
                    m_adView.adId, m_adView.zoneId,
                    m_adView.sdkVersion, m_adView.platform,
                    m_adView.sourceKey, m_adView.osVersion,
                    m_adView.language);

            // A view already marked loading reuses its saved device state; otherwise network and
            // GPS state are read fresh. Both steps clear loading in their finally blocks.
            if (m_adView.loading) {
                m_adView.reuseDeviceState();
            } else {
                m_adView.getNetworkState();
                m_adView.getGpsInfo();
            }

            // adData has not been refilled yet at this point, so this flag, and the refresh
            // interval below, come from whatever the previous response left there.
            if (AdView.adData.getOptionalCheck().equals("Y")) {
                m_adView.runOptionalCheck();
            }

            if (m_adView.adType.equalsIgnoreCase("cpc")
                    && m_adView.refreshEnabled) {
                // For cpc with refresh on, an empty interval defaults to 30 seconds, and the value
                // is turned into milliseconds, for example "30" gives 30000. A string that is not
                // a number throws, and the outer catch ends the load.
                if (AdView.adData.getRefreshInterval().equals(""))
                    AdView.adData.setRefreshInterval("30");
                m_adView.refreshInterval = Integer.parseInt(AdView.adData
                        .getRefreshInterval()) * 1000;
            }

            m_adView.prepareRequest();

            // The height sent to the server is the raw area height, except for cpc, where it
            // becomes a tenth of the larger side: a 480x800 area gives 80.
            int areaHeight = m_adView.adArea.getHeight();
            int areaWidth = m_adView.adArea.getWidth();

            if (m_adView.adType.equalsIgnoreCase("cpc")) {
                areaHeight = m_adView.adArea.getHeight();
                areaWidth = m_adView.adArea.getWidth();

                if (areaHeight > areaWidth) {
                    areaHeight = m_adView.adArea.getHeight() / 10;
                } else {
                    areaHeight = m_adView.adArea.getWidth() / 10;
                }
            }

            // A new AdConfig is built on every load and stored statically; it carries the request
            // values, the shared adData, the page key, the full area width and the height derived
            // above.
            AdView.adConfig = new AdConfig(m_adView.getContext()
                    .getApplicationContext(), "ad.galsavan.co.kr", "11000",
                    "galsavanImpress", AdView.adParams.getMediaType(),
                    AdView.adParams.getAppKey(), AdView.adParams.getClientId(),
                    AdView.adParams.getAdTag(), AdView.adParams.getAppId(),
                    AdView.adParams.getAdId(), AdView.adParams.getAdType(),
                    AdView.adParams.getZoneId(), AdView.adParams.getSdkVersion(),
                    AdView.adParams.getPlatform(), AdView.adParams.getSourceKey(),
                    AdView.adParams.getLanguage(), AdView.adData,
                    m_adView.pageKey, m_adView.adArea.getWidth(),
                    areaHeight, AdView.adParams.getAppVersion(), 
                    m_adView.extraParam1, m_adView.extraParam2);

            try {
                // On any request failure, connectFailed is set, error 500 is recorded, adData is
                // cleared and the load is ended through the outer catch; the outer finally still
                // calls onLoadFinished.
                m_adView.adItems = AdView.adConfig
                        .requestAds(AdView.adData.getRequestType());
            } catch (Exception e) {
                m_adView.connectFailed = true;
                Log.i("Galsavan Ads",
                        "Connection to the server failed");
                m_adView.errorCode = "500";
                m_adView.errorMessage = "Server error";
                AdView.adData.clear();
                throw new RuntimeException();
            }

            try {
                // Items are copied in order into the single shared adData, so later items
                // overwrite earlier ones. Every string passes through normalize, and linkData is
                // also URL-decoded. applyAdData runs after each copy.
                if (m_adView.adItems.size() > 0) {
                    for (AdItem ad : m_adView.adItems) {
                        AdView.adData.setAdKey(AdUtils.normalize(ad.getAdKey()));
                        AdView.adData.setTitle(AdUtils.normalize(ad.getTitle()));
                        AdView.adData.setDescription(AdUtils.normalize(ad.getDescription()));
                        AdView.adData.setAdType(AdUtils.normalize(ad.getAdType()));
                        AdView.adData.setBannerType(AdUtils.normalize(ad.getBannerType()));
                        AdView.adData.setLandingUrl(AdUtils.normalize(ad.getLandingUrl()));
                        AdView.adData.setAdStatus(AdUtils.normalize(ad.getAdStatus()));
                        AdView.adData.setTextColor(AdUtils.normalize(ad.getTextColor()));
                        AdView.adData.setBgColor(AdUtils.normalize(ad.getBgColor()));
                        AdView.adData.setImageUrl(AdUtils.normalize(ad.getImageUrl()));
                        AdView.adData.setIconUrl(AdUtils.normalize(ad.getIconUrl()));
                        AdView.adData.setLinkData(AdUtils.decodeUrl(AdUtils.normalize(ad.getLinkData())));
                        AdView.adData.setCampaignId(AdUtils.normalize(ad.getCampaignId()));
                        AdView.adData.setActionType(AdUtils.normalize(ad.getActionType()));
                        AdView.adData.setActionParam(AdUtils.normalize(ad.getActionParam()));
                        AdView.adData.setSubTitle(AdUtils.normalize(ad.getSubTitle()));
                        AdView.adData.setImpressCheck(AdUtils.normalize(ad.getImpressCheck()));
                        AdView.adData.setImpressCheckCount(AdUtils.normalize(ad.getImpressCheckCount()));
                        AdView.adData.setAnimationType(AdUtils.normalize(ad.getAnimationType()));
                        AdView.adData.setTransition(AdUtils.normalize(ad.getTransition()));
                        AdView.adData.setZoomOut(AdUtils.normalize(ad.getZoomOut()));
                        AdView.adData.setButtonText(AdUtils.normalize(ad.getButtonText()));
                        AdView.adData.setResourceUrl(AdUtils.normalize(ad.getResourceUrl()));
                        AdView.adData.setAdWidth(ad.getAdWidth());
                        AdView.adData.setAdHeight(ad.getAdHeight());
                        AdView.adData.setDuration(ad.getDuration());
                        AdView.adData.setDelay(ad.getDelay());
                        AdView.adData.setExtraInfo(AdUtils.normalize(ad.getExtraInfo()));
                        AdView.adData.setContentUrl(AdUtils.normalize(ad.getContentUrl()));
                        AdView.adData.setRefreshInterval(AdUtils.normalize(ad.getInterval()));
                        AdView.adData.setItems(ad.getItems(), ad.getItemTitles(), ad.getButtonUrls(), ad.getItemIconUrls());

                        // When a resource URL is present, that resource is downloaded into
                        // cacheDir under the campaign id before the image step.
                        if (!AdView.adData.getResourceUrl().equals("")) {
                            AdUtils.downloadFile(AdView.adData
                                    .getResourceUrl(),
                                    AdView.adData
                                            .getCampaignId(),
                                    AdView.cacheDir);
                        }
                        m_adView.applyAdData();
                        // An item without an image URL skips the image step entirely, so adData
                        // keeps whatever image it already held.
                        if (AdView.adData.getImageUrl().equals(""))
                            continue;

                        // For status "0", an empty or "0" errorCode becomes "100"; any other code
                        // that is already set is kept.
                        if (AdView.adData.getAdStatus().equals("0")) {
                            if (AdUtils
                                    .normalize(m_adView.errorCode)
                                    .equalsIgnoreCase(
                                            "0")
                                    || AdUtils
                                            .normalize(m_adView.errorCode)
                                            .equalsIgnoreCase(
                                                    "")) {
                                m_adView.errorCode = "100";
                            }
                        }

                        final String imgUrl = AdView.adData.getImageUrl();
                        // The cache name is the text after the last slash of the URL, appended to
                        // cacheDir by plain concatenation: ".../img/a.png" gives cacheDir +
                        // "a.png". cacheDir is therefore expected to end with a separator.
                        final String fileName = imgUrl
                                .substring(imgUrl.lastIndexOf("/") + 1);
                        final File imgFile = new File(AdView.cacheDir + fileName);
                        final File cacheDir = new File(
                                AdView.cacheDir);

                        try {
                            if (!cacheDir.isDirectory()) {
                                // mkdir creates only the last level of the path, so the parent of
                                // cacheDir must already exist.
                                cacheDir.mkdir();
                            }

                            // With no cached file, the bitmap is fetched by URL unless the ad is
                            // cpm with status "0" on a media type other than the listed test
                            // types; in that case adImage is not reloaded before being stored.
                            if (!imgFile.exists()) {
                                if (m_adView.mediaType
                                        .equals("GALSAVAN")
                                        || m_adView.mediaType
                                                .equals("GALSAVAN-3DTEST")
                                        || m_adView.mediaType
                                                .equals("GALSAVAN-RICHADTEST")
                                        || m_adView.mediaType
                                                .equals("GALSAVAN-VIDEOTEST")
                                        || !m_adView.adType.equalsIgnoreCase("cpm")
                                        || !AdView.adData.getAdStatus()
                                                .equals("0")) {
                                    m_adView.adImage = AdView.loadBitmap(imgUrl);
                                }
                                AdView.adData
                                        .setImage(m_adView.adImage);

                            } else {
                                final FileInputStream ais = new FileInputStream(
                                        imgFile);
                                final BufferedInputStream bis = new BufferedInputStream(
                                        ais, 4096);

                                // A cached file is decoded through SkipInputStream. If decoding
                                // yields null, the same rule as above decides whether to fetch the
                                // image by URL instead.
                                m_adView.adImage = BitmapFactory
                                        .decodeStream(new SkipInputStream(bis));
                                bis.close();

                                if (m_adView.adImage == null) {
                                    if (m_adView.mediaType
                                            .equals("GALSAVAN")
                                            || m_adView.mediaType
                                                    .equals("GALSAVAN-3DTEST")
                                            || m_adView.mediaType
                                                    .equals("GALSAVAN-RICHADTEST")
                                            || m_adView.mediaType
                                                    .equals("GALSAVAN-VIDEOTEST")
                                            || !m_adView.adType
                                                    .equalsIgnoreCase("cpm")
                                            || !AdView.adData.getAdStatus()
                                                    .equals("0")) {
                                        m_adView.adImage = AdView
                                                .loadBitmap(imgUrl);
                                    }
                                }
                                AdView.adData
                                        .setImage(m_adView.adImage);
                            }
                        } catch (Exception e) {
                            // A file or decode error leaves this item without an image instead of
                            // failing the whole load.
                            Log.i("Galsavan Ads",
                                    "File Save/Load failed");
                            AdView.adData.setImage(null);
                        } finally {
                            // adImage is cleared after each item, so afterwards the bitmap is held
                            // only by adData.
                            if (m_adView.adImage != null)
                                m_adView.adImage = null;
                        }
                    }
                }
            } catch (Exception e) {
                // Any other error in the item loop records -100, clears adData and ends the load
                // through the outer catch.
                m_adView.errorCode = "-100";
                m_adView.errorMessage = "SDK error ( Data Parsing Error )";
                AdView.adData.clear();
                throw new RuntimeException();
            }
        } catch (Exception e) {
            // Every failure ends here with null; the finally clears loading and calls
            // onLoadFinished after success and failure alike.
            return null;
        } finally {
            m_adView.loading = false;
            m_adView.onLoadFinished();
        }
        return null;
    }
    
    /**
     * {@inheritDoc}.
     *
     * @param adview the adview
     * @param result the result
     */
    @Override
    protected void setupLayout(final AdView adview, final Void result) {
        try {
            // bannerHeight is a tenth of the larger side of adArea: a 720x1280 area gives 128.
            int areaWidth = m_adView.adArea.getWidth();
            int areaHeight = m_adView.adArea.getHeight();
            m_adView.bannerHeight = 0;
        
            if (areaHeight > areaWidth) {
                m_adView.bannerHeight = areaHeight / 10;
            } else {
                m_adView.bannerHeight = areaWidth/ 10;
            }
           
            // An empty status, ad type or description means there is no usable ad, so the outer
            // catch calls onLoadFailed.
            if (AdView.adData.getAdStatus().equals("")
                    || AdView.adData.getAdType().equals("")
                    || AdView.adData.getDescription().equals("")) {
                throw new RuntimeException();
            } else {
                // The container wraps the previous static layout, and only then is AdView.layout
                // replaced by a new AdLayoutView. Swapping these two steps would wrap the new
                // layout instead.
                m_adView.containerLayout = new AdContainerLayout(
                        m_adView, m_adView.getContext(), AdView.layout, 
                        m_adView.fullScreen, "text, banner, rich, banner_3d");
                AdView.layout = new AdLayoutView(m_adView.getContext());                
                AdView.layout.setVisibility(View.VISIBLE);
                AdView.layout.setGravity(Gravity.CENTER);
                AdView.layout.setBackgroundColor(Color.TRANSPARENT);

                // The match is a substring test on one fixed text, so any ad type contained in it
                // gets a full-width strip of bannerHeight plus the current animation; every other
                // type fills the parent.
                if ("text, banner, rich, banner_3d"
                        .contains(AdView.adData
                                .getAdType())) {
                
                    LayoutParams lp = new LayoutParams(
                            LayoutParams.FILL_PARENT,
                            m_adView.bannerHeight);
                    
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    AdView.layout
                            .setLayoutParams(lp);
                    m_adView.setCurrentAdsAnimation(AdView.layout);
                } else {
                    LayoutParams lp = new LayoutParams(
                            LayoutParams.FILL_PARENT,
                            LayoutParams.FILL_PARENT);
                    
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    AdView.layout
                            .setLayoutParams(lp);
                }
                try {
                    // A new AdHandler for each load ties incoming messages to this task. bindAd
                    // receives the data, parameters, banner height, listener and that handler.
                    m_adView.adHandler = new AdHandler(this);
                    AdView.layout.bindAd(AdView.adData,
                            AdView.adParams, m_adView.bannerHeight,
                            m_adView.adListener,
                            m_adView.adHandler);
                } catch (Exception e) {
                    // If binding fails, a cpm ad with status "0" records 100 and is passed to the
                    // outer catch. Any other ad records -100 and calls onLoadFailed here, then
                    // carries on to the report step.
                    if (m_adView.adType
                            .equalsIgnoreCase("cpm")
                            && AdView.adData.getAdStatus().equals("0")) {
                        m_adView.errorCode = "100";
                        throw new RuntimeException();
                    } else {
                        m_adView.errorCode = "-100";
                        m_adView.errorMessage = "SDK error ( Failed to Layout )";
                        m_adView.onLoadFailed();
                    }
                }

                // A report is sent only when adData's report flag is "Y", tagged with the campaign
                // id and the view's session id.
                if (AdView.adData.getReportFlag().equalsIgnoreCase("Y")) {
                    AdUtils.sendReport("Android",
                            AdUtils.normalize(AdView.adData
                                    .getCampaignId()), "", m_adView.sessionId);
                }
            }
        } catch (Exception e) {      
            m_adView.onLoadFailed();
            
        } finally {
            // Both loading and busy are cleared, so another AdLoadTask may start, and
            // onLayoutFinished is called after success or failure.
            m_adView.loading = false;
            m_adView.busy = false;
            m_adView.clearDisappearingChildren();
            m_adView.clearAnimation();
            m_adView.onLayoutFinished();
        }
    }
}
