/*
 * Acts on a main-menu button once its animation has finished, so the press effect completes before
 * anything changes. The song and habit buttons pause the main media player and open their screens
 * with a fade. The calling button switches the player's call mode.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import com.teldavio.utils.Logger;

class MenuAnimationListener implements Animation.AnimationListener {
    final PororoActivityMain activity;
    private final View view;

    MenuAnimationListener(PororoActivityMain activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_song:
                Logger.debug("PororoActivityMain", "onAnimationEnd Song");
                // The main screen's media is paused before the next screen opens, so it does not
                // keep playing behind it.
                activity.gamePlayer.pauseMediaPlayer();
                intent = new Intent(activity, PororoActivitySong.class);
                activity.startActivity(intent);
                // overridePendingTransition must follow startActivity directly to replace that
                // launch's default transition with the fade pair.
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            case R.id.btn_habit:
                Logger.debug("PororoActivityMain", "onAnimationEnd Habit");
                activity.gamePlayer.pauseMediaPlayer();
                intent = new Intent(activity, PororoActivityHabit.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            // Calling stays on this screen, and only gamePlayer changes mode. An id with no case
            // does nothing.
            case R.id.btn_calling:
                Logger.debug("PororoActivityMain", "onAnimationEnd Call");
                activity.gamePlayer.playCallChangeAMode();
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
