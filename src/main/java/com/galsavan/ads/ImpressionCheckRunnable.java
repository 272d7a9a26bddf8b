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

    /** The ad type. */
    private final String adType;

    /** The ad id. */
    private final String adId;

    /** The campaign id. */
    private final String campaignId;

    /** The zone id. */
    private final String zoneId;

    /** The media type. */
    private final String mediaType;

    /** The source key. */
    private final String sourceKey;

    /** The link key. */
    private final String linkKey;

    /** The tracking key. */
    private final String trackingKey;
    
    /** The tracking value. */
    private final String trackingValue;

    /**
     * Instantiates a new impression check runnable.
     *
     * @param adview the adview
     * @param maxChecks the max checks
     * @param impressUrl the impress url
     * @param adType the ad type
     * @param adId the ad id
     * @param campaignId the campaign id
     * @param zoneId the zone id
     * @param mediaType the media type
     * @param sourceKey the source key
     * @param linkKey the link key
     * @param trackingKey the tracking key
     * @param trackingValue the tracking value
     */
    public ImpressionCheckRunnable(final AdView adview, int maxChecks, String impressUrl,
            String adType, String adId, String campaignId,
            String zoneId, String mediaType, String sourceKey,
            String linkKey, String trackingKey, String trackingValue) {
        // All arguments are stored as given and passed to sendImpression in the same order.
        m_adView = adview;
        this.maxChecks = maxChecks;
        this.impressUrl = impressUrl;
        this.adType = adType;
        this.adId = adId;
        this.campaignId = campaignId;
        this.zoneId = zoneId;
        this.mediaType = mediaType;
        this.sourceKey = sourceKey;
        this.linkKey = linkKey;
        this.trackingKey = trackingKey;
        this.trackingValue = trackingValue;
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
            AdUtils.sendImpression(impressUrl, adType, adId, campaignId,
                    zoneId, mediaType, sourceKey, linkKey, trackingKey,
                    trackingValue);
        }
}
