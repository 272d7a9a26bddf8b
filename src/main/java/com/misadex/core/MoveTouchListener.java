package com.misadex.core;

import android.view.MotionEvent;
import android.view.View;

class MoveTouchListener implements View.OnTouchListener {
	final WebAdView owner;

	/**
	 * Only ACTION_MOVE is consumed; taps and other events still reach the WebView.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// swallow move events so the banner does not scroll
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return false;
	}

	MoveTouchListener(WebAdView view) {
		owner = view;
	}
}
