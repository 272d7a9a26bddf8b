/*
 * Releases the player's MediaPlayer on its own thread and nulls the field, so a later run finds
 * null and does nothing; the base run has no Runnable to call.
 */
package com.teldavio.pororo_play_en;

class MediaReleaseThread extends Thread {		
	final PororoActivitySongPlay play;

	MediaReleaseThread(PororoActivitySongPlay play_) {
		play = play_;
	}
	
	public void run() {
		if (play.mediaPlayer != null) {
			play.mediaPlayer.release();
			play.mediaPlayer = null;
		}
		
		super.run();
	}
}
