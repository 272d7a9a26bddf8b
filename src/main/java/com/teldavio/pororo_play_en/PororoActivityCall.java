/*
 * Runs the incoming-call screen. onCreate shows the loading layout and hands this activity to
 * CallInflateThread, and a CallMessageHandler built with it is kept in handler. slideIn attaches
 * CallAnimationListener to the slide, and the bell starts through that listener. Either call
 * button writes its choice into the static PororoActivityMain.lastResultCode, stops the sound and
 * closes the screen with a fade. onPause always silences the bell, and onResume rings it again
 * only once shouldResume is set.
 */
package com.teldavio.pororo_play_en;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import com.teldavio.utils.SoundManager;

/**
 * Incoming call from Pororo. The call slides in while the bell rings; answering or declining
 * leaves the choice in PororoActivityMain.lastResultCode for the main screen's player.
 */
public class PororoActivityCall extends Activity implements View.OnClickListener
{
	SoundManager soundManager;
	FrameLayout loadingFrame;
	View animatedView;
	/**
	 * Set once the call has been shown, so onResume rings again after onPause silenced it.
	 */
	boolean shouldResume = false;

	/**
	 * Built as a field initialiser with this activity, so it exists before onCreate runs.
	 */
	Handler handler = new CallMessageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Volume keys change the music stream rather than the ringer while this screen is in
		// front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundManager = SoundManager.getInstance(getApplicationContext());

		setContentView(R.layout.loading);
		loadingFrame = (FrameLayout)findViewById(R.id.loading);
		// Only the loading layout is set here. Everything after it is left to CallInflateThread,
		// which receives this activity.
		new CallInflateThread(this).start();
	}

	@Override
	protected void onPause()
	{
		// Runs on every pause, so the bell never keeps ringing behind another screen.
		soundManager.stopSound();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		if ( shouldResume )
		{
			soundManager.playRandomBell();
		}
		super.onResume();
	}

	@Override
	public void finish()
	{
		super.finish();
		// Called after super.finish so the fade replaces the default closing transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * The back key is ignored. The call ends through btn_answer or btn_decline only.
	 */
	@Override
	public void onBackPressed()
	{

	}

	public void onClick(View v)
	{
		// An id other than the two buttons leaves lastResultCode as it was, but the sound is still
		// stopped and the screen still finishes.
		switch ( v.getId() )
		{
		case R.id.btn_answer:
			PororoActivityMain.lastResultCode = 1;
			break;
		case R.id.btn_decline:
			PororoActivityMain.lastResultCode = 0;
			break;
		}
		soundManager.stopSound();
		finish();
	}

	/**
	 * Slides the view up from below its own height over 500 ms. CallAnimationListener starts the
	 * bell as it begins.
	 */
	final void slideIn(View v)
	{
		// The Y offset moves from 1 to 0 of the view's own height, so the view starts one full
		// height below its place and ends in it. X stays 0.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		slide.setInterpolator(new DecelerateInterpolator());
		slide.setDuration(500);
		slide.setAnimationListener(new CallAnimationListener(this));
		v.startAnimation(slide);
	}
}
