/*
 * Runs the info screen. It shows a loading layout and passes this activity to InfoInflateThread,
 * with an InfoMessageHandler built on it kept in handler. infoView, closeButton, infoList and the
 * screen sizes are never assigned in this class. The only way out is btn_close, which plays the
 * click sound and finishes with a fade.
 */
package com.teldavio.pororo_play_en;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import com.teldavio.utils.SoundManager;

/**
 * Info screen: a scrolling text image and a close button.
 */
public class PororoActivityInfo extends Activity implements View.OnClickListener
{
	SoundManager soundManager;
	FrameLayout loadingFrame;
	View infoView;
	Button closeButton;
	ScrollView infoList;

	int screenWidth;
	int screenHeight;

	Handler handler = new InfoMessageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundManager = SoundManager.getInstance(getApplicationContext());

		setContentView(R.layout.loading);
		loadingFrame = (FrameLayout)findViewById(R.id.loading);
		new InfoInflateThread(this).start();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Runs after super.finish so the fade replaces the default closing transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * The back key is ignored; only btn_close leaves this screen.
	 */
	@Override
	public void onBackPressed()
	{

	}

	public void onClick(View v)
	{
		// Any id other than btn_close is ignored.
		switch ( v.getId() )
		{
		case R.id.btn_close:
			soundManager.playBtn1();
			finish();
			break;
		}
	}
}
