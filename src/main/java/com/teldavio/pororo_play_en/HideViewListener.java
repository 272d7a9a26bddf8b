/*
 * Hides a view once an animation on it ends, so the view stays invisible instead of returning to
 * its earlier state. The start and repeat callbacks do nothing.
 */
package com.teldavio.pororo_play_en;

import android.view.View;
import android.view.animation.Animation;

class HideViewListener implements Animation.AnimationListener {
    final PororoActivityMain activity;
    private final View view;

    HideViewListener(PororoActivityMain activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setAnimation(null);
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
