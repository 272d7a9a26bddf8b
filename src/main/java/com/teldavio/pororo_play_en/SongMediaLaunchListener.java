/*
 * When a button animation ends, hides the tapped view, shows the loading overlay and opens
 * PororoActivitySongPlay with a fade, passing the raw resource to play under the "media" extra.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

class SongMediaLaunchListener implements Animation.AnimationListener {
	final PororoActivitySong song;

	private final View view;
	private final int mediaType;
	
	SongMediaLaunchListener(PororoActivitySong song_, View view_, int mediaType_) {
		song = song_;
		
		view = view_;
		mediaType = mediaType_;
	}
	
	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		view.setAnimation(null);
		view.setVisibility(View.INVISIBLE);

		song.overlay.setVisibility(View.VISIBLE);

		Intent mediaIntent = new Intent(song, PororoActivitySongPlay.class);
		// Only 0 selects the opening resource; any other value, not just 1, selects the ending
		// one.
		if (mediaType == 0) {
			mediaIntent.putExtra("media", R.raw.opening);
			song.startActivity(mediaIntent);
			song.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			mediaIntent.putExtra("media", R.raw.ending);
			song.startActivity(mediaIntent);
			song.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
