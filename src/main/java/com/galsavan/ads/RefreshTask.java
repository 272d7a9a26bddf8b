package com.galsavan.ads;

import android.util.Log;

import java.util.TimerTask;

/**
 * The Class RefreshTask.
 */
class RefreshTask extends TimerTask {

    /** The m_ad view. */
    final AdView m_adView;

    /**
     * Instantiates a new refresh task.
     *
     * @param adview the adview
     */
    RefreshTask(final AdView adview) {
        super();
        m_adView = adview;
    }

    /* (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run() {
        // An exception escaping a TimerTask stops its Timer, so errors are only logged to keep the
        // refresh schedule running.
        try {
            m_adView.refreshAd();
        } catch (Exception e) {
            Log.i("Galsavan Ads", "Timer Error!");
        }
    }
}
