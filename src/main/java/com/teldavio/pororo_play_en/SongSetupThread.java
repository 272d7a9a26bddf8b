/*
 * Builds the song screen off the UI thread, stores its parts on the PororoActivitySong, and then
 * posts message 0 to song.handler. It measures the display, adds filler for tall screens, and
 * sizes the opening and ending buttons from those measurements. It picks the buttons' click
 * listener from the first_song preference, collects the fish digit views and scales the minus
 * image. The view tree is not attached here; SongSetupHandler's case 0 adds it to the activity.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

class SongSetupThread extends Thread {
	final PororoActivitySong song;

	SongSetupThread(PororoActivitySong song_) {
		song = song_;
	}
	
	public void run() {
		LayoutInflater inflater = 
			(LayoutInflater)song.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		song.rootView = (ViewGroup)inflater.inflate(R.layout.song, null);

		song.screenSize = song.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int height = song.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		float rate = (float)height / song.screenSize;

		// Screens taller than 5:3 get an extra bar filling the remaining height
		if(rate > 1.6666666F) {
			// Example: 720×1280 leaves 1280 − 1200 = 80 pixels, all placed in one bar rather than
			// split as in the shop.
			int space = (int)(height - (1.6666666F * song.screenSize));
			View bar = new View(song);
			bar.setLayoutParams(new LinearLayout.LayoutParams(song.screenSize, space));
			((LinearLayout)song.rootView.findViewById(R.id.bar_rate)).addView(bar);
		}

		// Widths scale from the display width and heights from the full display height. At 720
		// wide, the opening button is 720 × 0.5625 = 405 pixels.
		int song_width   = (int)(song.screenSize * 0.5625F);
		int song_height  = (int)(height * 0.5609375F);
		int end_width    = (int)(song.screenSize * 0.50651044F);
		int end_height   = (int)(height * 0.86015624F);
		song.openingButton = new ImageView(song);
		song.openingButton.setAdjustViewBounds(true);
		song.openingButton.setScaleType(ImageView.ScaleType.FIT_XY);
		song.openingButton.setBackgroundResource(R.drawable.btn_opening);
		song.openingButton.setSoundEffectsEnabled(false);
		// Ids 0 and 1 are the values SongButtonAnimListener checks before calling song.redeem.
		song.openingButton.setId(0);

		song.endingButton = new ImageView(song);
		song.endingButton.setAdjustViewBounds(true);
		song.endingButton.setScaleType(ImageView.ScaleType.FIT_XY);
		song.endingButton.setBackgroundResource(R.drawable.btn_ending);
		song.endingButton.setSoundEffectsEnabled(false);
		song.endingButton.setId(1);
		
		((FrameLayout)song.rootView.findViewById(R.id.opening)).addView(
			song.openingButton, new LinearLayout.LayoutParams(song_width, song_height));
		((FrameLayout)song.rootView.findViewById(R.id.ending)).addView(
			song.endingButton, new LinearLayout.LayoutParams(end_width, end_height));
		
		// first_song defaults to true, so until it is stored as false both buttons go through
		// song.firstSongListener instead of the activity.
		if (song.preferences.getBoolean("first_song", true)) {
			song.openingButton.setOnClickListener(song.firstSongListener);
			song.endingButton.setOnClickListener(song.firstSongListener);
		}
		else {
			song.openingButton.setOnClickListener(song);
			song.endingButton.setOnClickListener(song);
		}
		song.rootView.findViewById(R.id.btn_back).setOnClickListener(song);
		song.rootView.findViewById(R.id.btn_shop).setOnClickListener(song);
		song.fishCountViews[0] = (ImageView)song.rootView.findViewById(R.id.number10000);
		song.fishCountViews[1] = (ImageView)song.rootView.findViewById(R.id.number01000);
		song.fishCountViews[2] = (ImageView)song.rootView.findViewById(R.id.number00100);
		song.fishCountViews[3] = (ImageView)song.rootView.findViewById(R.id.number00010);
		song.fishCountViews[4] = (ImageView)song.rootView.findViewById(R.id.number00001);

		Bitmap minusImage = BitmapFactory.decodeResource(song.getResources(), R.drawable.n_minus);
		int imageWidth = minusImage.getWidth();
		int imageHeight = minusImage.getHeight();
		// The minus image is scaled to a target width and keeps its aspect ratio. At 720 wide the
		// width is (int)52.49… = 52, and the height is found by integer division.
		int minusWidth = (int)(song.screenSize * 0.072916664F);
		int minusHeight = (minusWidth * imageHeight) / imageWidth;
		Bitmap scaledMinusImage = Bitmap.createScaledBitmap(minusImage, minusWidth, minusHeight, true);

		song.fishMinusView = (ImageView)song.rootView.findViewById(R.id.fish_minus);
		song.fishMinusView.setImageBitmap(scaledMinusImage);
		// createScaledBitmap can return the source itself when the size already matches, so the
		// original is recycled only when a new bitmap was made.
		if(scaledMinusImage != minusImage) {
			minusImage.recycle();
		}
		song.overlay = (FrameLayout)song.rootView.findViewById(R.id.song_loading);
		// Sent last, once all of the fields above are set.
		song.handler.sendEmptyMessage(0);
	}
}
