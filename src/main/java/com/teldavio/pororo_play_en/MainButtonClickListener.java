package com.teldavio.pororo_play_en;

import android.view.View;

/**
 * Plays the button sound on every main button click, then bounces the button. Its animation
 * listener handles the action.
 */
class MainButtonClickListener implements View.OnClickListener {
    final PororoActivityMain activity;

    MainButtonClickListener(PororoActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.soundManager.playBtn2();
        activity.bounceViewWithListener(v);
    }


}
