/*
 * Turns messages into changes on the AdView of its AdLoadTask. Message 1 swaps in the freshly
 * built static layout, tells the listener, and may start an impression check on its own thread.
 * Message 0 stops the ad and cancels the shared refresh timer. AdLoadTask.setupLayout creates one
 * handler per load and passes it to bindAd, so messages reach it through whatever bindAd keeps.
 * All state touched here is that AdView and the static AdView fields.
 */
package com.galsavan.ads;

import android.os.Handler;
import android.os.Message;

/**
 * The Class AdHandler.
 */
class AdHandler extends Handler {
    
    /** The m_ad load task. */
    final AdLoadTask m_adLoadTask;
    
    /**
     * Instantiates a new ad handler.
     *
     * @param adLoadTask the ad load task
     */
    AdHandler(final AdLoadTask adLoadTask) {
        super();
        // The task is kept so each message reaches the AdView and listener of the load that
        // created this handler.
        m_adLoadTask = adLoadTask;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 1:
            try {
                // Only when no load is in progress does it mark the view full-screen and report
                // load finished; the view swap below runs either way.
                if (!m_adLoadTask.m_adView.busy) {
                    m_adLoadTask.m_adView.fullScreen = true;
                    m_adLoadTask.m_adView.onLoadFinished();
                }
                // The old children are removed before the static layout is added, so the new
                // layout ends up as the only child.
                m_adLoadTask.m_adView.containerLayout.startLayoutAnimation();
                m_adLoadTask.m_adView.removeAllViews();
                m_adLoadTask.m_adView.addView(AdView.layout);

                // The bitmap is dropped from the shared ad data once the layout holds it.
                AdView.adData.setImage(null);
                
                if (m_adLoadTask.m_adView.adListener != null) 
                    m_adLoadTask.m_adView.adListener.onAdShown();
                
                // The impression check runs only for "Y". The runnable polls visibility on a new
                // thread so this handler thread is not blocked. A count that is not a number
                // throws NumberFormatException, which the catch below only prints.
                if (AdView.adData.getImpressCheck()
                        .equals("Y")) {
                    ImpressionCheckRunnable runnable = new ImpressionCheckRunnable(
                            m_adLoadTask.m_adView, Integer
                                    .parseInt(AdView.adData
                                            .getImpressCheckCount()),
                                            AdUtils.impressUrl,
                                            AdView.adData
                                                    .getAdStatus(),
                                            m_adLoadTask.m_adView.adId,
                                            "1.5.0",
                                            "Android",
                                            m_adLoadTask.m_adView.mediaType,
                                            m_adLoadTask.m_adView.sourceKey,
                                            AdView.appId,
                                            AdView.appVersion,
                                            AdView.adData
                                                    .getCampaignId());
                    (new Thread(runnable)).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 0:
            try {
                // The refresh timer is static, so cancelling it and nulling the field stops
                // refreshing for every AdView that shares it; the null check lets repeated 0
                // messages pass.
                m_adLoadTask.m_adView.stopAd();

                if (AdView.refreshTimer != null) {
                    AdView.refreshTimer.cancel();
                    AdView.refreshTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }
}
