/*
 * Plays one raw video resource full screen, chosen by the int media extra, with this activity
 * serving as the MediaController's player. Setup starts from surfaceCreated, where playResource
 * builds and prepares a MediaPlayer on the surface. onPrepared and onVideoSizeChanged record
 * readiness and video size, and startPlayback sizes the surface and starts the player. Pausing,
 * destruction or loss of the surface hands release to MediaReleaseThread and zeroes the recorded
 * state. The activity closes shortly after the video completes.
 */
package com.teldavio.pororo_play_en;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import com.teldavio.utils.Logger;
import com.teldavio.utils.SoundManager;

public class PororoActivitySongPlay extends Activity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        View.OnClickListener, MediaController.MediaPlayerControl {
    /**
     * Null until playResource runs. The MediaPlayerControl methods below check it and return 0 or
     * false when it is absent.
     */
    MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private Bundle extras;
    private SoundManager soundManager;
    MediaController mediaController;
    private int surfaceHeight;
    private int surfaceWidth;
    private SurfaceView surfaceView;
    /**
     * Set by onPrepared and cleared by resetState. onVideoSizeChanged calls startPlayback only
     * while it is true.
     */
    private boolean prepared = false;
    private int bufferPercent;

    /**
     * Release runs on MediaReleaseThread rather than the calling thread. It is invoked from
     * onPause, onDestroy and surfaceDestroyed.
     */
    private void releaseAsync() {
        new MediaReleaseThread(this).start();
    }


    /**
     * Clears the recorded state, then addresses resID as an android.resource URI under this
     * package and prepares the player on the current surface holder. Any exception is only logged.
     */
    private void playResource(int resID) {
        resetState();

        try {
            mediaPlayer = new MediaPlayer();
            Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + resID);
            mediaPlayer.setDataSource(this, path);
            mediaPlayer.setDisplay(surfaceHolder);
            // prepare() blocks until the player is ready; the listeners below are attached after
            // it returns.
            mediaPlayer.prepare();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(this.surfaceView);
        } catch (Exception e) {
            Logger.error("PororoActivitySongPlay", "error: " + e.getMessage());
        }
    }

    /**
     * Zeroes the surface size, prepared flag and buffer percentage without touching mediaPlayer
     * itself.
     */
    private void resetState() {
        surfaceHeight = 0;
        surfaceWidth = 0;
        prepared = false;
        bufferPercent = 0;
    }


    private void startPlayback() {
        Logger.info("PororoActivitySongPlay", "startVideoPlayback");
        // Sizes the surface to the last recorded video size; if no size was recorded since the
        // last reset, this passes 0×0.
        surfaceHolder.setFixedSize(surfaceWidth, surfaceHeight);
        mediaPlayer.start();
    }

    @Override
    public boolean canPause() {
        // These three methods return true, so the controller offers pause and seeking in both
        // directions.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The percentage onBufferingUpdate last reported.
     */
    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Empty, so the back key does nothing; btn_back in onClick closes the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.debug("PororoActivitySongPlay", "onBufferingUpdate percent:" + percent);
        bufferPercent = percent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                soundManager.playBtn1();
                this.finish();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Logger.debug("PororoActivitySongPlay", "onCompletion called");
        try {
            // Waits 300 ms on the calling thread before finish. An interrupt only ends the wait
            // early.
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_play);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.soundManager = SoundManager.getInstance(this.getApplicationContext());
        int screenX = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int screenY = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // The width-to-height ratio drives the letterboxing below; for example, 800×480 gives
        // about 1.67.
        float ratio = (float) screenX / (float) screenY;

        // Black bars on both sides for screens wider than 3:2
        if (ratio > 1.5f) {
            // Each bar takes half the width beyond 3:2. For 800×480: 480 × 1.5 = 720, so (800 −
            // 720)/2 = 40 px per side.
            int barWidth = (int) ((screenX - (screenY * 1.5)) / 2);
            View leftBar = new View(this);
            leftBar.setBackgroundColor(Color.BLACK);
            leftBar.setLayoutParams(new LinearLayout.LayoutParams(barWidth, screenY));
            ((LinearLayout) findViewById(R.id.song_play_left_rate)).addView(leftBar);

            View rightBar = new View(this);
            rightBar.setBackgroundColor(Color.BLACK);
            rightBar.setLayoutParams(new LinearLayout.LayoutParams(barWidth, screenY));
            ((LinearLayout) findViewById(R.id.song_play_right_rate)).addView(rightBar);
        }

        // Beyond 5:3, a spacer of the surplus width goes into the button row. For 854×480: 480 ×
        // 5/3 = 800, so the spacer is 54 px.
        if (ratio > 5f / 3) {
            View spacer = new View(this);
            spacer.setLayoutParams(new LinearLayout.LayoutParams((int) (screenX - (screenY * 5f / 3)),
                    screenY));
            ((LinearLayout) findViewById(R.id.song_play_button_rate)).addView(spacer);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // MediaPlayer video output needs push buffers on API levels before 11; later levels ignore
        // this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // surfaceCreated and start read an int under the media key from these extras.
        extras = getIntent().getExtras();

        // Create media controller
        this.mediaController = new MediaController(this);
        this.mediaController.setMediaPlayer(this);
        this.mediaController.setAnchorView(this.surfaceView);
        this.mediaController.setEnabled(true);

        // Initial frame size. playResource zeroes it again before creating a player, and
        // onVideoSizeChanged later sets the video's size.
        this.surfaceWidth = this.surfaceHolder.getSurfaceFrame().width();
        this.surfaceHeight = this.surfaceHolder.getSurfaceFrame().height();

        this.surfaceView.setOnTouchListener(new PlayTouchListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release and reset run again here even if onPause already ran them.
        releaseAsync();
        resetState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseAsync();
        resetState();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.debug("PororoActivitySongPlay", "onPrepared called");

        this.prepared = true;

        startPlayback();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.info("PororoActivitySongPlay", "onVideoSizeChanged called");

        // A zero width or height is logged and ignored, so the previous size stays.
        if (width == 0 || height == 0) {
            Logger.error("PororoActivitySongPlay", "invalid video width(" + width + ") or height("
                    + height + ")");
            return;
        }
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        // Before onPrepared this only records the size; after it, startPlayback runs again at the
        // new size.
        if (this.prepared) {
            startPlayback();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void start() {
        // With no player yet, a play request from the controller builds one from the media extra
        // instead of resuming.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            playResource(extras.getInt("media"));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Logger.debug("PororoActivitySongPlay", "surfaceChanged called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Logger.debug("PororoActivitySongPlay", "surfaceCreated called");
        // Player setup waits for this callback because the player draws on surfaceHolder.
        playResource(extras.getInt("media"));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Logger.debug("PororoActivitySongPlay", "surfaceDestroyed called");
        // When the surface goes, the player is released; a later surfaceCreated builds a new one.
        releaseAsync();
        resetState();
    }
}
