/*
 * Plays one video full screen on a SurfaceView and closes with a fade when the video ends or the
 * back button is tapped; the video is an app resource whose id arrives in the intent extra
 * "media". onCreate adds black letterbox views on screens taller than 3:2 and registers as the
 * surface callback. surfaceCreated then builds and prepares the MediaPlayer through playVideo, and
 * onPrepared or a later size change starts it through startPlayback. Pausing, destroying the
 * activity or losing the surface each release the player and reset the shared size and prepared
 * state, so every new surface gets a fresh player.
 */
package com.teldavio.pororo_play_en;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.teldavio.utils.Logger;
import com.teldavio.utils.SoundManager;

public class PororoActivityHabitPlay extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback, View.OnClickListener {
	private static final String TAG = "PororoActivityHabitPlay";
	// 미디어 플레이어
	private MediaPlayer mediaPlayer;
	/**
	 * Sizes passed to setFixedSize in startPlayback. They are read from the surface frame in
	 * onCreate and zeroed by resetPlaybackState, which playVideo calls first.
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * Set only by onPrepared. It lets onVideoSizeChanged start playback only after preparation,
	 * and it is cleared whenever the player is released.
	 */
	private boolean videoPrepared = false;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	/**
	 * Intent extras. surfaceCreated reads the video resource id from the key "media" and gets 0 if
	 * the key is absent.
	 */
	private Bundle mediaExtras;

	private SoundManager soundManager;

	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Hardware back is swallowed, so btn_back or the end of the video are the only ways out.
	 */
	@Override
	public void onBackPressed() {

	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.debug(TAG, "onBufferingUpdate percent:" + percent);
	}

	public void onCompletion(MediaPlayer mp) {
		Logger.debug(TAG, "onCompletion called");

		// 영상재생이 끝난 후 0.3초 지연 후 끝냄
		try {
			// Blocks the thread that delivers the completion callback for 300 ms before the
			// fade-out begins.
			Thread.sleep(300);
		} catch (InterruptedException e1) {

		}
		finish();
	}

	/* 메인 스레드에서 호출됨 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.habit_play);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		soundManager = SoundManager.getInstance(getApplicationContext());

		Display display = getWindow().getWindowManager().getDefaultDisplay();

		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		float standardDiff = 1.5f;

		// Height-to-width ratio. Above 1.5 the screen is taller than 3:2, and black bars fill the
		// extra height.
		float resizeRate = screenHeight / (float) screenWidth;

		if (resizeRate > standardDiff) {
			// Half of the height left over after a 3:2 area, placed once above and once below.
			// Example: 1080x2160 gives (2160 - 1620) / 2 = 270 px for each bar.
			int calculatedHeight = (int) ((screenHeight - screenWidth * 1.5) / 2.0);

			View view = new View(this);
			view.setBackgroundColor(Color.BLACK);
			view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
					calculatedHeight));
			((LinearLayout) findViewById(R.id.top_rate)).addView(view);

			view = new View(this);
			view.setBackgroundColor(Color.BLACK);
			view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
					calculatedHeight));
			((LinearLayout) findViewById(R.id.bottom_rate)).addView(view);

			// Beyond roughly 5:3, a further spacer with no background set takes the height above a
			// 5:3 area. For 1080x2160 that is 2160 - 1800 = 360 px.
			if (resizeRate > 1.6666666F) {
				view = new View(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
						(int) (screenHeight - screenWidth
								* 1.6666666F)));
				((LinearLayout) findViewById(R.id.bar_rate)).addView(view);
			}
		}

		findViewById(R.id.btn_back).setOnClickListener(this);

		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mediaExtras = getIntent().getExtras();

		videoWidth = surfaceHolder.getSurfaceFrame().width();
		videoHeight = surfaceHolder.getSurfaceFrame().height();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release comes before reset here, as in onPause and surfaceDestroyed. releasePlayer nulls
		// the field, so repeated calls from these paths do nothing.
		releasePlayer();
		resetPlaybackState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releasePlayer();
		resetPlaybackState();
	}

	/* 미디어 재생 준비 완료 */
	public void onPrepared(MediaPlayer mp) {
		Logger.debug(TAG, "onPrepared called");
		videoPrepared = true;
		startPlayback();
	}

	/* 비디오 크기가 변경될 때 호출됨 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Logger.verbose(TAG, "onVideoSizeChanged called");

		if (width == 0 || height == 0) {
			Logger.error(TAG, "invalid video width(" + width + ") or height("
					+ height + ")");
			return;
		}

		if (videoPrepared) {
			startPlayback();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Logger.debug(TAG, "surfaceChanged called");
	}

	/* surface 생성 시 mediaPlayer 시작 */
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Logger.debug(TAG, "surfaceCreated called");
		// The player is built here rather than in onCreate, so it is attached only once a surface
		// exists. Each recreation of the surface builds a new player.
		playVideo(mediaExtras.getInt("media"));
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Logger.debug(TAG, "surfaceDestroyed called");
		releasePlayer();
		resetPlaybackState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			soundManager.playBtn1();
			finish();
			break;
		}
	}

	/* 미디어 플레이어 인스턴스 해제 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/* 리소스 영상을 준비하고 재생 리스너를 등록 */
	private void playVideo(int path) {
		// Clears the size and prepared state before the new player exists.
		resetPlaybackState();
		try {
			mediaPlayer = new MediaPlayer();
			// Addresses the resource by its numeric id under this package.
			mediaPlayer.setDataSource(
					PororoActivityHabitPlay.this,
					Uri.parse("android.resource://" + getPackageName() + "/"
							+ path));
			mediaPlayer.setDisplay(surfaceHolder);
			// prepare() is synchronous and blocks until the source is ready. A failure here or in
			// setDataSource goes to the catch, which only logs, and the listeners below are then
			// never registered.
			mediaPlayer.prepare();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Logger.error(TAG, "error: " + e.getMessage());
		}
	}

	/* 상태변수 초기화 */
	private void resetPlaybackState() {
		videoWidth = 0;
		videoHeight = 0;
		videoPrepared = false;
	}

	/* Video Playback 시작 보여질 영상영역의 크기를 surfaceHolder에 설정 */
	private void startPlayback() {
		Logger.verbose(TAG, "startVideoPlayback");
		surfaceHolder.setFixedSize(videoWidth, videoHeight); // 비디오 재생해야할 영역.
		// Expects mediaPlayer to be non-null and prepared. Callers reach this only from onPrepared
		// or once videoPrepared is true.
		mediaPlayer.start();
	}
}
