/*
 * Toggles the media controller on each finger-down event: a hidden controller is shown and a shown
 * one is hidden.
 */
package com.teldavio.pororo_play_en;

import android.view.MotionEvent;
import android.view.View;

class PlayTouchListener implements View.OnTouchListener {
	final PororoActivitySongPlay play;
	
	PlayTouchListener(PororoActivitySongPlay play_) {
		play = play_;
	}
	
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(play.mediaController.isShowing()) {
				play.mediaController.hide();
			}
			else {
				play.mediaController.show();
			}
		}
		
		// Returning false leaves the event unconsumed, so the view's other touch handling still
		// receives it.
		return false;
	}
}
