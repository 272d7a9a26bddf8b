/*
 * Handles the first tap on the opening or ending button. It stores first_song as false so
 * SongSetupThread binds the activity itself on later launches, rebinds both buttons to the
 * activity at once, and bounces the tapped view.
 */
package com.teldavio.pororo_play_en;

import android.view.View;

class FirstSongClickListener implements View.OnClickListener {
	final PororoActivitySong song;
	
	FirstSongClickListener(PororoActivitySong song_) {
		song = song_;
	}
	
	public void onClick(View v) {
		song.preferencesEditor.putBoolean("first_song", false);
		song.preferencesEditor.commit();

		song.openingButton.setOnClickListener(song);
		song.endingButton.setOnClickListener(song);
		song.bounceView(v);
	}
}
