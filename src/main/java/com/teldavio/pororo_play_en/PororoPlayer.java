/*
 * Plays one looping video from the app's expansion (obb) file and treats it as a set of clips,
 * each a [start, end] pair in milliseconds supplied by PororoPlayData. setPlay seeks to a clip's
 * start, starts playback and arms PlaybackTimer. When the end is reached, PointOverListenerImpl
 * pauses and picks the next clip through PlayerHandler messages, so the idle loop, touch
 * reactions, listening and talking, and the phone sequence all run through currentMode and the
 * shared counters. The timer thread, the handler and UI callers all touch these fields.
 * setSequenceProvider must be called before any clip plays, because every play path reads
 * sequenceProvider.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.analytics.agent.Analytics;
import com.teldavio.utils.Logger;

import java.io.IOException;
import java.util.Random;

public class PororoPlayer extends MediaPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnErrorListener
{
	/**
	 * These are the mode numbers stored in currentMode; PlayerHandler and PointOverListenerImpl
	 * test the same values as literals.
	 */
	private final int modeNormal = 0;
	private final int modeTouchHead = 1;
	private final int modeTouchBody = 2;
	private final int modeTouchFoot = 3;
	private final int modeHiding = 4;
	private final int modeSkiing = 5;
	private final int modeCallChangeB = 6;
	private final int modeCallChangeA = 7;

	Random random = new Random();

	private int videoWidth;
	private int videoHeight;
	
	private boolean videoSizeKnown = false;
	private boolean prepared = false;
	boolean released = false;
	
	private SurfaceHolder surfaceHolder;
	
	/**
	 * count is the number of blink clips played in this round, randomNumber is the round length
	 * (4–6) and totalCount is the number of finished rounds; playNormalMode uses all three.
	 */
	int count = 0;
	int randomNumber = 4;
	int totalCount = 0;
	int currentMode = modeNormal;
	/**
	 * Starts true so PlaybackTimer stays idle until playMediaPlayer clears it.
	 */
	boolean paused = true;
	/**
	 * -1 means no phone segment has played yet; playCallMode advances it before use.
	 */
	int sequenceIndex = -1;
	
	/**
	 * Set to this in the constructor and again in playMediaPlayer.
	 */
	PororoPlayer mediaPlayer;

	PlaybackTimer playbackTimer;
	AudioRecorder audioRecorder;

	Context context;
	Handler uiHandler;
	public Handler handler;

	PointOverListener pointOverListener = new PointOverListenerImpl(this);

	PororoPlayData sequenceProvider;
	public static int screenNumber = -1;
	private int[][] sequence;
	private String obbPath;

	public PororoPlayer(Context context, SurfaceHolder surfaceHolder, Handler uiHandler)
	{
		super();
		
		this.context = context;
		this.surfaceHolder = surfaceHolder;
		this.uiHandler = uiHandler;
		handler = new PlayerHandler(this);
		
		PackageInfo pkgInfo;
		// This is the fallback when the package lookup fails, giving the file name
		// main.4.<package>.obb under Android/obb/<package>/.
		int versionCode = 4;
		
		try
		{
			pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pkgInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{}

		obbPath = Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName()
			+ "/main." + versionCode + "." + context.getPackageName() + ".obb";

		try
		{
			// The source is prepared synchronously here, before the listeners are attached.
			resetVideoState();
			
			this.setDataSource(this.context, Uri.parse("file://" + obbPath));
			this.setDisplay(surfaceHolder);
			this.prepare();
			
			this.setOnBufferingUpdateListener(this);
			this.setOnCompletionListener(this);
			this.setOnPreparedListener(this);
			this.setOnVideoSizeChangedListener(this);
			this.setOnErrorListener(this);
			this.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.setLooping(true);
		}
		catch (IOException e)
		{
			Logger.error("PororoPlayer", "Construct Error : " + e.getMessage());
		}
		mediaPlayer = this;
		
		// The timer thread starts at once but stays idle while paused is true.
		playbackTimer = new PlaybackTimer(this);
		playbackTimer.start();
	}
	
	void resetCounters()
	{
		// nextInt(3) + 4 gives a round length of 4, 5 or 6.
		randomNumber = random.nextInt(3) + 4;
		count = 0;
		totalCount = 0;
	}
	
	public void playMediaPlayer()
	{
		Logger.debug("PororoPlayer", "playMediaPlayer called : screenNumber : " + screenNumber);
		Logger.debug("PororoPlayer",
			"playMediaPlayer called : PororoActivityMain.resultCode : "
				+ PororoActivityMain.lastResultCode);

		uiHandler.sendEmptyMessage(101);

		mediaPlayer = this;
		playbackTimer = new PlaybackTimer(this);
		playbackTimer.start();
		
		// While the splash is showing, the player only seeks to the first blink frame and does not
		// start.
		if(PororoActivityMain.splashShowing)
		{
			int[][] t = sequenceProvider.getBlink();
			mediaPlayer.seekTo(t[0][0]);
		}
		else if(screenNumber == 0)
		{
			handler.removeMessages(100);
			
			if(audioRecorder != null)
			{
				audioRecorder.stopRecording();
			}
			else
			{
				audioRecorder = new AudioRecorder(handler);
			}
			
			paused = false;
		
			// lastResultCode picks the start: -1 plays the blink clip, 0 plays call change B, and
			// 1 plays the phone sequence from its first segment.
			switch (PororoActivityMain.lastResultCode)
			{
			case -1:
			{
				currentMode = modeNormal;
				setPlay(sequenceProvider.getBlink());
			}
				break;
			case 0:
			{
				playCallChangeBMode();
			}
				break;
			case 1:
			{
				sequence = sequenceProvider.getPhone();
				sequenceIndex = -1;
				
				resetCounters();
				// Mode 6 makes PointOverListenerImpl step through the phone segments.
				currentMode = modeCallChangeB;
				
				playCallMode();
			}
				break;
			default:
				break;
			}
		}
	}

	public void setSequenceProvider(PororoPlayData sequenceProvider)
	{
		this.sequenceProvider = sequenceProvider;
	}

	/**
	 * frames[0] holds the clip's start and end in milliseconds; only the first row is used.
	 */
	public void setPlay(int[][] frames)
	{
		try
		{
			// Both targets are set and the seek is issued before activate, so the timer never
			// tests the new clip against an old end point.
			if (sequenceProvider.isLgDevice)
			{
				playbackTimer.setTargetTimeFromSequence(frames);
			}
			else
			{
				playbackTimer.setTargetPosition(frames[0][1]);
			}
			
			mediaPlayer.seekTo(frames[0][0]);
			
			mediaPlayer.start();
			
			playbackTimer.activate();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// An empty frames array is logged here and nothing plays.
			Logger.error("PororoPlayer", "setPlay() ArrayIndexOutOfBoundsException : " + e.getMessage());
		}
		catch (IllegalStateException e)
		{
			Logger.error("PororoPlayer", "setPlay() IllegalStateException : " + e.getMessage());
		}
	}

	public void resumeMediaPlayer()
	{
		Logger.debug("PororoPlayer", "resumeMediaPlayer called : " + PororoActivityMain.lastResultCode);

		try
		{
			if(audioRecorder != null)
				audioRecorder.resumeRecording();
			
			// reset, setDataSource and prepare bring a stopped player back to the prepared state;
			// playback is not started here.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, Uri.parse("file://" + obbPath));
			mediaPlayer.prepare();
		}
		catch (IllegalStateException e)
		{
			Logger.error("PororoPlayer", "resumeMediaPlayer() IllegalStateException : " + e.getMessage());
		}
		catch (IOException e)
		{
			Logger.error("PororoPlayer", "resumeMediaPlayer() IOException : " + e.getMessage());
		}
	}

	public void pauseMediaPlayer()
	{
		Logger.debug("PororoPlayer", "pauseMediaPlayer called");
		// This is set first, so the timer stops polling even if a later step throws.
		paused = true;
		try
		{
			playbackTimer.deactivate();
			// Dropping the queued messages keeps a pending mode change from restarting playback
			// after stop.
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(100);
		
			if(audioRecorder != null)
				audioRecorder.finishRecording();
			
			// After stop, the player must be prepared again before it can start, which
			// resumeMediaPlayer does.
			stop();
		}
		catch (IllegalStateException e)
		{}
		catch (NullPointerException e)
		{}

	}
	
	public void pausePlayback()
	{
		try
		{
			// Uses pause rather than stop, so start can follow without preparing again; the paused
			// flag is not set here.
			pause();
			playbackTimer.deactivate();
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(100);
		
			if(audioRecorder != null)
				audioRecorder.stopRecording();
		}
		catch (IllegalStateException e)
		{}
	}

	public void releaseMediaPlayer()
	{
		// Set first because it ends the PlaybackTimer loop and makes onPointOver return at once;
		// interrupt wakes the timer from its 100 ms sleep.
		released = true;
		
		if(playbackTimer != null)
		{
			playbackTimer.deactivate();
			playbackTimer.interrupt();
		}
		
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(100);

		if(audioRecorder != null)
			audioRecorder.release();
		
		try
		{
			stop();
		}
		catch (IllegalStateException e)
		{}
		release();
	}

	public void resetVideoState()
	{
		videoWidth = 0;
		videoHeight = 0;
		prepared = false;
		videoSizeKnown = false;
	}

	public void startVideoPlayback()
	{
		Logger.info("PororoPlayer", "startVideoPlayback");
		// The surface takes the reported video size before playback begins.
		surfaceHolder.setFixedSize(videoWidth, videoHeight);

		playMediaPlayer();
	}

	public int getCurrentMode()
	{
		return currentMode;
	}

	public void playNormalMode()
	{
		Logger.debug("PororoPlayer", "playNormalMode() count=" + count + "  randomNumber=" + randomNumber
			+ "  totalCount=" + totalCount);
		
		// Called through message 100 about 3 s after each ordinary clip ends. Example with
		// randomNumber 5: five calls play blink (count 1 to 5), and the sixth finds count 5, ends
		// the round and draws a new randomNumber. After the sixth finished round (totalCount 6),
		// hiding plays and totalCount resets. Otherwise curious plays when the old length was 6,
		// the only multiple of 3 in 4–6, and basic plays in every other case.
		if (count >= randomNumber)
		{
			int prevRandom = randomNumber;
			count = 0;
			randomNumber = random.nextInt(3) + 4;
			totalCount++;
			
			if(audioRecorder != null)
				audioRecorder.stopRecording();
			
			if (totalCount > 5)
			{
				totalCount = 0;
				currentMode = modeHiding;
				setPlay(sequenceProvider.getHiding());
				
				Analytics.logEvent("Pororo_Interaction_Play_Hiding");
				return;
			}
			
			if (prevRandom % 3 == 0)
			{
				currentMode = modeNormal;
				setPlay(sequenceProvider.getCurious());
				Analytics.logEvent("Pororo_Interaction_Play_Curious");

			}
			else
			{
				currentMode = modeNormal;
				setPlay(sequenceProvider.getBasic());
			}
		}
		else
		{
			if(audioRecorder != null)
				audioRecorder.startListening();
			
			count++;
			currentMode = modeNormal;
			
			setPlay(sequenceProvider.getBlink());
		}

	}

	/**
	 * Posted rather than called, so the switch runs on the handler's looper thread, which is the
	 * thread that built the player.
	 */
	public void requestTalkingMode()
	{
		handler.sendEmptyMessage(1);
	}

	public void requestListeningMode()
	{
		handler.sendEmptyMessage(0);
	}

	public void playOnTouchHead()
	{
		Logger.debug("PororoPlayer", "playOnTouchHead()");
		
		// Touches are ignored during skiing, hiding and call change B.
		if (currentMode == modeSkiing || currentMode == modeCallChangeB || currentMode == modeHiding
			|| currentMode == modeTouchBody || currentMode == modeTouchFoot)
			return;
		
		Analytics.logEvent("Pororo_Interaction_Touch_Head");
		
		playbackTimer.deactivate();
		
		// Removing the pending 100 keeps the idle loop from overriding the touch clip.
		handler.removeMessages(100);
		
		if(audioRecorder != null)
			audioRecorder.stopRecording();
		
		resetCounters();
		currentMode = modeTouchHead;
		setPlay(sequenceProvider.getSneeze());

		
	}

	public void playOnTouchBody()
	{
		Logger.debug("PororoPlayer", "playOnTouchBody()");
		
		if (currentMode == modeSkiing || currentMode == modeCallChangeB || currentMode == modeHiding
			|| currentMode == modeTouchBody || currentMode == modeTouchFoot)
			return;
		
		Analytics.logEvent("Pororo_Interaction_Touch_Body");

		playbackTimer.deactivate();
		
		handler.removeMessages(100);
		
		if(audioRecorder != null)
			audioRecorder.stopRecording();
		
		resetCounters();
		currentMode = modeTouchHead;
		setPlay(sequenceProvider.getTickle());
		
		
	}

	public void playOnTouchFoot()
	{
		Logger.debug("PororoPlayer", "playOnTouchFoot()");
		if (currentMode == modeSkiing || currentMode == modeCallChangeB || currentMode == modeHiding
			|| currentMode == modeTouchBody || currentMode == modeTouchFoot)
			return;
		
		Analytics.logEvent("Pororo_Interaction_Touch_Foot");

		playbackTimer.deactivate();

		handler.removeMessages(100);
		
		if(audioRecorder != null)
			audioRecorder.stopRecording();
		
		resetCounters();
		currentMode = modeTouchHead;
		setPlay(sequenceProvider.getFart());

		
	}

	public void playSkiingMode()
	{
		Logger.debug("PororoPlayer", "playSkiingMode()");
		if (currentMode == modeSkiing || currentMode == modeCallChangeB || currentMode == modeHiding
			|| currentMode == modeTouchBody || currentMode == modeTouchFoot)
			return;
		
		Analytics.logEvent("Pororo_Interaction_Play_Skiing");

		playbackTimer.deactivate();
		
		handler.removeMessages(100);
		
		if(audioRecorder != null)
			audioRecorder.stopRecording();
		
		resetCounters();
		// When the ski clip ends, the default branch of PointOverListenerImpl resets the counters
		// and resumes the idle loop 3 s later.
		currentMode = modeSkiing;
		setPlay(sequenceProvider.getSki());

		
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		Logger.debug("PororoPlayer", "onBufferingUpdate() percent:" + percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Logger.debug("PororoPlayer", "onCompletion() called");
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer)
	{
		Logger.debug("PororoPlayer", "onPrepared called");
		prepared = true;
		
		// Playback starts only when preparation, a known video size and downloaded content all
		// hold at once.
		if (prepared && videoSizeKnown && PororoActivityMain.contentDownloaded)
		{
			startVideoPlayback();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		Logger.info("PororoPlayer", "onVideoSizeChanged() called");
		
		// A zero size is ignored while no size is known yet; once a size is known, a later zero
		// keeps the old width and height.
		if ((width == 0 || height == 0) && (videoWidth == 0 || videoHeight == 0))
		{
			Logger.error("PororoPlayer", "invalid video width(" + width + ") or height("
				+ height + ")");
			
			return;
		}
		
		videoSizeKnown = true;
		if (width != 0 && height != 0)
		{
			videoWidth = width;
			videoHeight = height;
		}
		
		if (this.prepared)
		{
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Logger.debug("PororoPlayer", "onError() called what : " + what + "  , extra : " + extra);
		// Returning false lets MediaPlayer call onCompletion after an error.
		return false;
	}
	
	public void playCallChangeAMode()
	{
		Logger.debug("PororoPlayer", "playCallChangeAMode()");
		if (currentMode == modeCallChangeB || currentMode == modeHiding || currentMode == modeTouchBody
			|| currentMode == modeTouchFoot)
			return;
		
		playbackTimer.deactivate();
		
		// When this clip ends, PointOverListenerImpl starts PororoActivityCall.
		currentMode = modeCallChangeA;
		setPlay(sequenceProvider.getPhoneChangeA());
	}
	
	public void playCallChangeBMode()
	{
		Logger.debug("PororoPlayer", "playCallChangeBMode()");
		
		if (currentMode == modeHiding || currentMode == modeTouchBody || currentMode == modeTouchFoot)
			return;
		
		uiHandler.sendEmptyMessage(100);
		playbackTimer.deactivate();
		
		// The mode is set to normal, so the idle loop resumes after this clip ends.
		currentMode = modeNormal;
		setPlay(sequenceProvider.getPhoneChangeB());
		
		
	}

	public void playCallChangeBModeAndPause()
	{
		Logger.debug("PororoPlayer", "playCallChangeBMode()");
		
		if (currentMode == modeHiding || currentMode == modeTouchBody || currentMode == modeTouchFoot)
			return;
		
		uiHandler.sendEmptyMessage(100);
		playbackTimer.deactivate();
		mediaPlayer.pause();
		
		currentMode = modeNormal;
		setPlay(sequenceProvider.getPhoneChangeB());
	}
	
	public void playCallMode()
	{
		Logger.debug("PororoPlayer", "playCallMode()");
		if (currentMode == modeCallChangeA)
			return;

		// Runs only for lastResultCode 1, and needs the sequence that playMediaPlayer sets.
		if(PororoActivityMain.lastResultCode != 1)
			return;
		
		// Index 0 also sends message 1 to the UI handler; reaching 3 wraps to 0, so segments 0–2
		// repeat.
		sequenceIndex++;
		
		if (sequenceIndex == 0)
		{
			uiHandler.sendEmptyMessage(1);
		}
		else if (sequenceIndex == 3)
		{
			sequenceIndex = 0;
		}
		
		// Copies the chosen segment into a one-row array, the form setPlay reads.
		int[][] t = new int[1][2];
		t[0][0] = sequence[sequenceIndex][0];
		t[0][1] = sequence[sequenceIndex][1];
		
		setPlay(t);
	}
}
