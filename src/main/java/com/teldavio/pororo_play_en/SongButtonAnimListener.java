package com.teldavio.pororo_play_en;

import android.view.View;
import android.view.animation.Animation;

/**
 * After a button's press animation ends, clears it and calls song.redeem with the view id, but
 * only for ids 0 and 1, which SongSetupThread gives the opening and ending buttons. The click
 * sound plays when the animation starts.
 */
class SongButtonAnimListener implements Animation.AnimationListener {
	final PororoActivitySong song;

	private final View view;

	SongButtonAnimListener(PororoActivitySong song_, View view_) {
		song = song_;
		view = view_;
	}
	
	public void onAnimationStart(Animation animation) {
		song.soundManager.playBtn2();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		view.setAnimation(null);
		if (view.getId() == 0 || view.getId() == 1) song.redeem(view.getId());
	}
}
