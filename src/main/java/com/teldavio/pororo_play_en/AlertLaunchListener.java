/*
 * Ties a button animation to opening the alert screen: a click sound plays when the animation
 * starts, and when it ends the shared PororoActivitySong launches PororoActivityAlert with a
 * fade-in and fade-out transition.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

class AlertLaunchListener implements Animation.AnimationListener {
	final PororoActivitySong song;

	private final View view;

	AlertLaunchListener(PororoActivitySong song_, View view_) {
		song = song_;
		
		view = view_;
	}
	
	public void onAnimationStart(Animation animation) {
		song.soundManager.playBtn2();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		// Clears the finished animation from the view before this screen is left for the alert.
		view.setAnimation(null);
		
		Intent alertIntent = new Intent(song, PororoActivityAlert.class);
		alertIntent.putExtra("mode", 2);
		song.startActivity(alertIntent);
		song.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
