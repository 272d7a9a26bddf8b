/*
 * Listens to the fade-in started by showAd. When the fade ends, it hides the container's default
 * banner, hides and clears the previous ad, and resets the container's switching flag.
 */
package com.misadex.core;

import android.view.View;
import android.view.animation.Animation;

class FadeListener implements Animation.AnimationListener {
    private final AdView oldAd;
    final AdContainer container;

    FadeListener(AdContainer owner, AdView previousAd) {
        container = owner;
        oldAd = previousAd;
    }

    public void onAnimationEnd(Animation animation) {
        // The default banner is gone once refreshAd has cleared the container.
        if(container.adView != null) container.adView.setVisibility(View.GONE);
        if(oldAd != null) {
            oldAd.setVisibility(View.GONE);
            oldAd.clearAdView();
        }
        // Without this reset, showAd would ignore every later call.
        container.switching = false;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
