/*
 * Finishes a flip: when the animation it listens to ends, it starts a 500 ms Rotate3dAnimation on
 * the shared static layout from 180 to 360, centred at half the ad width and a y of 0, with an
 * accelerating pace. fillAfter keeps the final frame. The null check skips the step when no layout
 * exists, and errors are only logged.
 */
package com.galsavan.ads;

import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import app.ads.animation.Rotate3dAnimation;

final class FlipAnimationListener implements Animation.AnimationListener {
    
    final AdView m_adView;

    FlipAnimationListener(final AdView adview) {
        m_adView = adview;
    }

    public void onAnimationEnd(Animation animation) {
        try {

            if (AdView.layout != null) {
                float centerX, centerY;
                centerX = m_adView.adWidth / 2f;
                centerY = 0f;
                final Rotate3dAnimation rotateAnim = new Rotate3dAnimation(180,
                        360, centerX, centerY, 0f, false);

                rotateAnim.setDuration(500);
                rotateAnim.setFillAfter(true);
                rotateAnim.setInterpolator(new AccelerateInterpolator());
                AdView.layout.startAnimation(rotateAnim);
            }
        } catch (Exception e) {
            Log.i("Galsavan Ads", "Animation Error!");
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
