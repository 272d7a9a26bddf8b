/*
 * Moves refresh requests onto the UI thread. refreshAd sends message 0 to the dispatcher, which
 * calls handleResponse on that thread, and a new AdLoadTask starts only if the view is still not
 * busy.
 */
package com.galsavan.ads;

/**
 * Answers the ad view's refresh requests on the UI thread, whichever thread asked.
 */
class AdResponse {

    /** The ad view. */
    final AdView adView;

    /** Delivers each request to handleResponse on the UI thread. */
    final MessageDispatcher dispatcher;

    /**
     * Instantiates a new ad response. Built on the UI thread, which the dispatcher then runs on.
     *
     * @param view the ad view
     */
    AdResponse(final AdView view) {
        adView = view;
        dispatcher = new MessageDispatcher(this);
    }

    /**
     * Starts the next load, unless one started since the request.
     */
    void handleResponse() {
        if (!adView.busy) {
            new AdLoadTask(adView, adView).execute();
        }
    }
}
