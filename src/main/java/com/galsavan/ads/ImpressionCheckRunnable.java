package com.galsavan.ads;

import android.util.Log;
import android.view.View;

/**
 * The Class ImpressionCheckRunnable.
 */
class ImpressionCheckRunnable implements Runnable {

    /** The m_ad view. */
    final AdView m_adView;
    
    /** The max checks. */
    private final int maxChecks;

    /** The impress url. */
    private final String impressUrl;

    /** The ad status. */
    private final String adStatus;

    /** The ad id. */
    private final String adId;

    /** The sdk version. */
    private final String sdkVersion;

    /** The os. */
    private final String os;

    /** The media type. */
    private final String mediaType;

    /** The source key. */
    private final String sourceKey;

    /** The app id. */
    private final String appId;

    /** The app version. */
    private final String appVersion;
    
    /** The campaign id. */
    private final String campaignId;

    /**
     * Instantiates a new impression check runnable.
     *
     * @param adview the adview
     * @param maxChecks the max checks
     * @param impressUrl the impress url
     * @param adStatus the ad status
     * @param adId the ad id
     * @param sdkVersion the sdk version
     * @param os the os
     * @param mediaType the media type
     * @param sourceKey the source key
     * @param appId the app id
     * @param appVersion the app version
     * @param campaignId the campaign id
     */
    public ImpressionCheckRunnable(final AdView adview, int maxChecks, String impressUrl,
            String adStatus, String adId, String sdkVersion,
            String os, String mediaType, String sourceKey,
            String appId, String appVersion, String campaignId) {
        // All arguments are stored as given and passed to sendImpression in the same order.
        m_adView = adview;
        this.maxChecks = maxChecks;
        this.impressUrl = impressUrl;
        this.adStatus = adStatus;
        this.adId = adId;
        this.sdkVersion = sdkVersion;
        this.os = os;
        this.mediaType = mediaType;
        this.sourceKey = sourceKey;
        this.appId = appId;
        this.appVersion = appVersion;
        this.campaignId = campaignId;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Polls every 500 ms up to maxChecks times, e.g. 6 checks take about 3 seconds. A view
        // found not visible ends the loop early.
        int viewingCheckCount = 0;

        int i = 0;
        // An interrupted sleep repeats the same check round
        while (i < maxChecks) {
            try {
                if (m_adView.getWindowVisibility() == View.VISIBLE
                        && m_adView.getVisibility() == View.VISIBLE) {
                    viewingCheckCount++;

                } else {
                    break;
                }

                Thread.sleep(500);
                i++;
            } catch (InterruptedException e) {
                Log.i("Galsavan Ads", "impressCheck failed");
                viewingCheckCount--;
            }
        }
        // Sent only when every round saw the view visible. With maxChecks 0 the loop is skipped
        // and the impression is sent at once.
        if (viewingCheckCount == maxChecks)
            AdUtils.sendImpression(impressUrl, adStatus, adId, sdkVersion,
                    os, mediaType, sourceKey, appId, appVersion,
                    campaignId);
        }
}
