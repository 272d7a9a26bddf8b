/*
 * Clears the fade animation from the song screen's root view once it finishes and logs the end;
 * the start and repeat callbacks do nothing.
 */
package com.teldavio.pororo_play_en;

import android.view.animation.Animation;

import com.teldavio.utils.Logger;

class SongFadeListener implements Animation.AnimationListener {
	final PororoActivitySong song;
	
	SongFadeListener(PororoActivitySong song_) {
		song = song_;
	}
	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		Logger.debug("PororoActivitySong", "onAnimationEnd");
		song.rootView.setAnimation(null);
	}
}
