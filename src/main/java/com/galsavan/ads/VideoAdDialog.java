/*
 * Shows a full-screen video ad dialog with its own control panel (rewind, play/pause, forward and
 * a seek bar) and, in portrait, a two-column grid of clickable item labels with icons under the
 * video. The constructor builds the whole view tree, loads button images from assets and the
 * background and icon images from a private cache directory or their URLs. Playback begins when
 * the surface is created: startVideo makes a new MediaPlayer and starts a VideoPrepareRunnable on
 * its own thread. autoStart runs only once both the prepared and videoSizeKnown flags are set,
 * whichever listener arrives second. A 100 ms timer drives progress updates, and player errors or
 * a zero video size release the player and dismiss the dialog.
 */
package com.galsavan.ads;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.Browser;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class VideoAdDialog extends Dialog implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
		MediaController.MediaPlayerControl, OnSeekBarChangeListener {

	/**
	 * Static, so every instance shares it; each constructor sets it again from the package name
	 * before any image lookup uses it.
	 */
	private static String imageCacheDir;

	private final int adType = 1;

	// MediaPlayer instance
	MediaPlayer mediaPlayer;

	// SurfaceView
	SurfaceView surfaceView;
	// SurfaceHolder
	SurfaceHolder surfaceHolder;

	/**
	 * Created on the constructing thread; onPrepared posts ShowControlsRunnable through it.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * onPrepared and onStopTrackingTouch post hideControlsTask here after 3000 ms;
	 * onStartTrackingTouch removes it so the panel stays up while dragging.
	 */
	Handler hideHandler;
	HideControlsRunnable hideControlsTask;
	RelativeLayout controlPanel;
	SeekBar seekBar;

	ImageButton playButton;

	/**
	 * The play and pause icons are swapped on playButton: the pause icon is shown while playing
	 * and the play icon while paused or finished.
	 */
	Bitmap playBitmap = null;
	Bitmap pauseBitmap = null;

	private Bitmap fastForwardBitmap = null;
	private Bitmap rewindBitmap = null;
	private Bitmap customBgBitmap = null;

	int lastOrientation = 0;

	/**
	 * Replaced by startProgressTimer and cancelled by releasePlayer.
	 */
	private Timer progressTimer;

	/**
	 * Both this flag and prepared must be true before autoStart runs; resetState clears both.
	 */
	private boolean videoSizeKnown = false;
	/**
	 * Used by surfaceChanged to scale the video to the screen width; only set from a non-zero size
	 * in onVideoSizeChanged.
	 */
	private int videoWidth;
	private int videoHeight;

	// MediaPlayer status checking
	boolean prepared = false;
	boolean controlsShown = false;

	/**
	 * Size of adData.getItems(); it sets the lengths of every grid array, so it must be set before
	 * initArrays.
	 */
	private int itemCount = 0;
	/**
	 * If this dialog is showing when autoStart runs, the video is paused again right after
	 * starting.
	 */
	LandingPageDialog popupDialog;
	AdData adData;
	AdUtils viewUtil;
	String clickParams = "";
	String clickUrl = "";

	boolean useFullScreen = false;

	// 생성 중 오류 처리를 위한 핸들러
	Handler errorHandler = null;

	// handler
	Handler progressHandler = new VideoProgressHandler(this);
	Handler sizeHandler = new OrientationChangeHandler(this);

	private RelativeLayout rootLayout;
	private RelativeLayout loadingOverlay;
	private LinearLayout listLayout;
	private LinearLayout controlBar;
	private LinearLayout buttonRow;
	private LinearLayout[] rowLayouts;
	private LinearLayout[] cellLayouts;
	private LinearLayout seekRow;

	private ImageButton rewindButton;
	private ImageButton fastForwardButton;

	private RelativeLayout videoContainer;
	private RelativeLayout.LayoutParams closeParams;

	private RelativeLayout closeLayout;
	private RelativeLayout videoFrame;
	private RelativeLayout lowerLayout;
	private RelativeLayout infoLayout;
	private ProgressBar loadingBar;
	private ImageButton closeButton;

	private LinearLayout leftSlot;
	private LinearLayout centerSlot;
	private LinearLayout rightSlot;
	private LinearLayout[] labelLayouts;

	private TextView[] labels;
	Display display;
	private VideoOrientationListener orientationListener;

	public VideoAdDialog(Context context, AdData adData, AdUtils adUtils,
			boolean useFullScreen, String clickUrl) {
		super(context);

		this.adData = adData;
		this.viewUtil = adUtils;
		this.useFullScreen = useFullScreen;
		this.clickUrl = clickUrl;
		// Any exception in the construction below is caught at the end and reported through this
		// handler.
		errorHandler = new Handler();

		try {
			// Cached images are looked up here by the last path segment of their URL; a URL ending
			// in /img/bg.png is looked up as bg.png in this directory.
			imageCacheDir = "/data/data/"
					+ getContext().getApplicationContext().getPackageName()
					+ "/galsavan_ad_img/";
			itemCount = adData.getItems().size();

			// Window features must be requested before setContentView, which comes at the end of
			// this constructor.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// display feeds the slide-up distance, the label text size and the landscape check.
			// The button images loaded next must exist before the buttons and the item backgrounds
			// below use them.
			display = wm.getDefaultDisplay();

			// 컨트롤러 버튼 이미지 로드
			loadButtonImages();

			// Task
			hideControlsTask = new HideControlsRunnable(this);
			hideHandler = new Handler();

			// Loading
			loadingBar = new ProgressBar(this.getContext(),
					null, android.R.attr.progressBarStyleLarge);
			// The large spinner sits alone in the black loadingOverlay, which hides the video
			// until onPrepared sets the overlay to GONE.
			loadingBar
					.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			loadingBar.setBackgroundColor(Color.TRANSPARENT);
			loadingBar.bringToFront();

			// Root Layout
			rootLayout = new RelativeLayout(this.getContext()
					.getApplicationContext());
			LayoutParams rootParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rootLayout.setBackgroundColor(Color.TRANSPARENT);
			rootLayout.setLayoutParams(rootParams);
			rootLayout.setGravity(Gravity.CENTER);

			// Only the "coververtical" transition slides the root layout up, by the full display
			// height.
			if (adData.getTransition().equals("coververtical")) {
				AdUtils.slideUp(rootLayout, display.getHeight());
			}

			// Loading Overlay
			loadingOverlay = new RelativeLayout(
					this.getContext().getApplicationContext());
			RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			loadingOverlay.setBackgroundColor(Color.BLACK);
			loadingOverlay.setLayoutParams(loadingParams);
			loadingOverlay.setGravity(Gravity.CENTER);

			// Main Container
			videoContainer = new RelativeLayout(
					this.getContext().getApplicationContext());
			LayoutParams videoContainerParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			videoContainer.setBackgroundColor(Color.TRANSPARENT);
			videoContainer.setLayoutParams(videoContainerParams);

			String bgImgUrl = adData.getBackgroundImageUrl();

			// An empty URL skips the background. Otherwise a cached file is decoded first; if
			// there is none, or it fails to decode to a bitmap, the image is fetched with
			// AdView.loadBitmap. Failures are only logged, and the container stays transparent.
			if (!bgImgUrl.equals("")) {
				Bitmap tmpBitmap = null;
				String filename = bgImgUrl
						.substring(bgImgUrl.lastIndexOf("/") + 1);
				File file = new File(imageCacheDir + filename);
				File tmpdir = new File(imageCacheDir);

				try {
					if (!tmpdir.isDirectory()) {
						tmpdir.mkdir();
					}

					if (!file.exists()) {
						tmpBitmap = AdView.loadBitmap(bgImgUrl);
					} else {
						FileInputStream ios = new FileInputStream(file);
						BufferedInputStream bis = new BufferedInputStream(ios,
								1024);
						tmpBitmap = BitmapFactory.decodeStream(new SkipInputStream(bis));
						// Closing the buffered stream also closes the FileInputStream under it.
						bis.close();
						if (tmpBitmap == null) {
							tmpBitmap = AdView.loadBitmap(bgImgUrl);
						}
					}

					// A null result from both the cache and the URL leaves the transparent
					// background in place.
					if (tmpBitmap != null) {
						videoContainer.setBackgroundDrawable(new BitmapDrawable(
								tmpBitmap));
					}
				} catch (Exception e) {
					Log.i("Galsavan Ads", "File Save/Load failed");
				}
			}

			// Video Frame
			videoFrame = new RelativeLayout(this.getContext()
					.getApplicationContext());
			RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			frameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoFrame.setBackgroundColor(Color.TRANSPARENT);
			// Id 1 is what lowerLayout (ABOVE 1) and infoLayout (BELOW 1) point to, so it must
			// stay unique within videoContainer.
			videoFrame.setId(1);
			videoFrame.setLayoutParams(frameParams);

			// surface view
			surfaceView = new SurfaceView(getContext().getApplicationContext());
			RelativeLayout.LayoutParams surfaceViewParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			surfaceViewParams
					.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(surfaceViewParams);
			surfaceView.setBackgroundColor(Color.TRANSPARENT);
			// Touches on the video go to TouchToggleListener, which is given this dialog.
			surfaceView.setOnTouchListener(new TouchToggleListener(this));

			surfaceHolder = surfaceView.getHolder();
			// This dialog receives the surface callbacks, so the player is only created once
			// surfaceCreated fires.
			surfaceHolder.addCallback(this);
			// Push buffers are required for MediaPlayer output on older platform versions and are
			// ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			videoFrame.addView(surfaceView);

			// 컨트롤러 관련 레이아웃
			controlPanel = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams controlLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			controlLayoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			controlPanel.setLayoutParams(controlLayoutParams);
			controlPanel.setBackgroundColor(Color.BLACK);
			controlPanel.setVisibility(View.INVISIBLE);
			// Alpha 95 out of 255 makes the black panel about 37% opaque over the video.
			controlPanel.getBackground().setAlpha(95);

			// 전체 리니어
			controlBar = new LinearLayout(getContext());
			controlBar.setOrientation(LinearLayout.VERTICAL);
			controlBar.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			// 재생 버튼 줄
			buttonRow = new LinearLayout(getContext());
			buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			buttonRow.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			buttonRow.setBackgroundColor(Color.TRANSPARENT);

			// One params object serves all three slots: width 0 with weight 1 splits the row into
			// equal thirds. The left slot aligns right and the right slot aligns left, so rewind
			// and forward sit next to the centred play button.
			LinearLayout.LayoutParams buttonSlotParams = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1.0f);

			leftSlot = new LinearLayout(getContext());
			leftSlot.setLayoutParams(buttonSlotParams);
			leftSlot.setBackgroundColor(Color.TRANSPARENT);
			leftSlot.setGravity(Gravity.RIGHT);

			centerSlot = new LinearLayout(getContext());
			centerSlot.setLayoutParams(buttonSlotParams);
			centerSlot.setBackgroundColor(Color.TRANSPARENT);
			centerSlot.setGravity(Gravity.CENTER);

			rightSlot = new LinearLayout(getContext());
			rightSlot.setLayoutParams(buttonSlotParams);
			rightSlot.setBackgroundColor(Color.TRANSPARENT);
			rightSlot.setGravity(Gravity.LEFT);

			// 탐색바 줄
			seekRow = new LinearLayout(getContext());
			LinearLayout.LayoutParams seekRowParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// 50 dp on each side keeps the seek bar clear of the screen edges.
			seekRowParams.setMargins(AdUtils.dpToPx(
					getContext(), 50), 0, AdUtils.dpToPx(
					getContext(), 50), 0);
			seekRow.setLayoutParams(seekRowParams);
			seekRow.setBackgroundColor(Color.TRANSPARENT);

			LinearLayout.LayoutParams playButtonParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// 후진 버튼
			rewindButton = new ImageButton(getContext());
			rewindButton.setLayoutParams(playButtonParams);
			rewindButton.setBackgroundColor(Color.TRANSPARENT);
			rewindButton.setImageBitmap(rewindBitmap);
			// Each button listener gets this dialog so it can reach the player and icons.
			rewindButton.setOnClickListener(new RewindClickListener(this));

			leftSlot.addView(rewindButton);
			buttonRow.addView(leftSlot);

			playButton = new ImageButton(getContext());
			playButton.setLayoutParams(playButtonParams);
			playButton.setBackgroundColor(Color.TRANSPARENT);
			playButton.setImageBitmap(playBitmap);
			playButton.setOnClickListener(new PlayPauseClickListener(this));

			centerSlot.addView(playButton);
			buttonRow.addView(centerSlot);

			fastForwardButton = new ImageButton(getContext());
			fastForwardButton.setLayoutParams(playButtonParams);
			fastForwardButton.setBackgroundColor(Color.TRANSPARENT);
			fastForwardButton.setImageBitmap(fastForwardBitmap);
			fastForwardButton.setOnClickListener(new ForwardClickListener(this));

			rightSlot.addView(fastForwardButton);
			buttonRow.addView(rightSlot);

			// 구간 탐색 바
			seekBar = new SeekBar(getContext());
			RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			seekBar.setLayoutParams(seekBarParams);
			seekBar.setBackgroundColor(Color.TRANSPARENT);
			seekBar.setOnSeekBarChangeListener(this);
			// Progress is in milliseconds: onPrepared sets the max to the duration, and user
			// changes are passed straight to seekTo.
			seekBar.setProgress(0);

			seekRow.addView(seekBar);

			controlBar.addView(buttonRow);
			controlBar.addView(seekRow);
			controlPanel.addView(controlBar);

			// 창 닫기 버튼
			closeLayout = new RelativeLayout(
					this.getContext().getApplicationContext());
			closeParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Negative top and right margins of 10 dp push the close button up and to the right,
			// past the container corner.
			closeParams.setMargins(0,
					-AdUtils.dpToPx(getContext(), 10),
					-AdUtils.dpToPx(getContext(), 10), 0);
			closeLayout.setLayoutParams(closeParams);
			closeLayout.setBackgroundColor(Color.TRANSPARENT);
			closeLayout.setGravity(Gravity.RIGHT);

			closeButton = new ImageButton(
					this.getContext().getApplicationContext());

			// The close image from assets is scaled by 1.2 with truncation, so 45x45 becomes
			// 54x54. If anything here fails, the stack trace is printed and no close button is
			// added.
			try {
				// Image
				Bitmap buttonImage = null;

				InputStream closeImg = this.getContext()
						.getApplicationContext().getAssets()
						.open("pop_btn_x.png");
				buttonImage = BitmapFactory.decodeStream(closeImg);
				closeImg.close();

				buttonImage = Bitmap.createScaledBitmap(buttonImage,
						(int) (buttonImage.getWidth() * 1.2),
						(int) (buttonImage.getHeight() * 1.2), true);
				closeButton.setImageBitmap(buttonImage);
				closeButton.setBackgroundColor(Color.TRANSPARENT);
				closeButton.setOnClickListener(new CloseVideoClickListener(this));
				closeLayout.addView(closeButton);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Info Lower Layout
			lowerLayout = new RelativeLayout(this.getContext()
					.getApplicationContext());
			RelativeLayout.LayoutParams lowerLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// lowerLayout fills the space above the video frame; infoLayout fills the space below
			// it, after a 10 dp gap, and holds the item grid.
			lowerLayoutParams.addRule(RelativeLayout.ABOVE, 1);
			lowerLayout.setBackgroundColor(Color.TRANSPARENT);
			lowerLayout.setLayoutParams(lowerLayoutParams);

			// Info Layout
			infoLayout = new RelativeLayout(this.getContext()
					.getApplicationContext());
			RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			infoLayoutParams.addRule(RelativeLayout.BELOW, 1);
			infoLayoutParams.setMargins(0, AdUtils.dpToPx(
					getContext(), 10), 0, 0);
			infoLayout.setLayoutParams(infoLayoutParams);

			// List Layout
			listLayout = new LinearLayout(this.getContext()
					.getApplicationContext());
			listLayout.setOrientation(LinearLayout.VERTICAL);
			listLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			listLayout.setBackgroundColor(Color.TRANSPARENT);

			// Order matters: initArrays sizes the arrays, buildRows fills them with views, and
			// layoutItems styles those same array slots.
			initArrays();
			buildRows();
			layoutItems();

			infoLayout.addView(listLayout);

			// Add 'Control Bar' to the 'Video Frame'
			videoFrame.addView(controlPanel);

			// Add 'Video Frame' & 'Image, List, Close Buttons' to the 'Layer'
			videoContainer.addView(videoFrame);
			// Children added later draw on top, so closeLayout goes last to stay above the video
			// and grid.
			videoContainer.addView(lowerLayout);
			videoContainer.addView(infoLayout);
			videoContainer.addView(closeLayout);

			loadingOverlay.addView(loadingBar);

			// Add 'Layer' + 'Loading Overlay' to the 'Root Layout'
			rootLayout.addView(videoContainer);
			// Added after videoContainer so the black loading overlay covers everything until the
			// player is prepared.
			rootLayout.addView(loadingOverlay);

			setContentView(rootLayout);

			// start listening for orientation changes
			enableOrientationListener();

		} catch (Exception e) {
			// Construction errors are not thrown to the caller; a DialogErrorToastRunnable is
			// posted instead, and the dialog may be only partly built.
			errorHandler.post(new DialogErrorToastRunnable(this));
		}
	}

	/**
	 * Builds rows of two cells each, creating a label and its wrapper only for cell indexes below
	 * itemCount. With itemCount 3 there are two rows and four cells; labels go in cells 0 to 2 and
	 * cell 3 stays empty.
	 */
	private void buildRows() {
		int cellIndex = 0;
		for (int rowIndex = 0; rowIndex < rowLayouts.length; rowIndex++) {
			rowLayouts[rowIndex] = new LinearLayout(getContext());
			listLayout.addView(rowLayouts[rowIndex]);

			for (int colIndex = 0; colIndex < 2; colIndex++, cellIndex++) {
				cellLayouts[cellIndex] = new LinearLayout(getContext());

				if (itemCount > cellIndex) {
					labels[cellIndex] = new TextView(getContext());
					labelLayouts[cellIndex] = new LinearLayout(getContext());
					labelLayouts[cellIndex].addView(labels[cellIndex]);

					cellLayouts[cellIndex].addView(labelLayouts[cellIndex]);
				}
				rowLayouts[rowIndex].addView(cellLayouts[cellIndex]);
			}
		}
	}

	/**
	 * Opens clkUrl in whatever handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed because the
	 * activity is started from the application context. EXTRA_APPLICATION_ID asks the browser to
	 * reuse one window for this app. It returns false when no activity can handle the intent.
	 */
	final boolean openBrowser(String clkUrl) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(clkUrl));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		i.putExtra(Browser.EXTRA_APPLICATION_ID, getContext()
				.getApplicationContext().getPackageName());

		try {
			getContext().getApplicationContext().startActivity(i);
			return true;
		} catch (ActivityNotFoundException ex) {
			return false;
		}
	}

	/**
	 * The row count is itemCount / 2 rounded half up: 0 items give 0 rows, 1 gives 1, 3 gives 2
	 * and 4 gives 2; there are always twice as many cells as rows.
	 */
	private void initArrays() {
		rowLayouts = new LinearLayout[Math.round(itemCount / 2f)];
		cellLayouts = new LinearLayout[rowLayouts.length * 2];
		labelLayouts = new LinearLayout[itemCount];
		labels = new TextView[itemCount];
	}

	/**
	 * The first pass sets 5 dp row margins and splits each row into two equal cells. Even indexes
	 * form the left column, aligned right with 50 dp outer and 5 dp inner padding; odd indexes
	 * mirror this. The second pass styles each item label and attaches its click listener and
	 * icon.
	 */
	private void layoutItems() {

		for (int n = 0, i = 0; n < rowLayouts.length; n++) {
			rowLayouts[n].setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rowParams.setMargins(0, AdUtils.dpToPx(
					getContext(), 5), 0, AdUtils.dpToPx(
					getContext(), 5));
			rowLayouts[n].setLayoutParams(rowParams);
			rowLayouts[n].setBackgroundColor(Color.TRANSPARENT);

			for (int h = 0; h < 2; h++, i++) {

				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT, 1.0f);

				cellLayouts[i].setLayoutParams(itemParams);
				if (i % 2 == 0) {
					cellLayouts[i].setGravity(Gravity.RIGHT);
					cellLayouts[i].setPadding(
							AdUtils.dpToPx(getContext(), 50), 0,
							AdUtils.dpToPx(getContext(), 5), 0);

				} else {
					cellLayouts[i].setGravity(Gravity.LEFT);
					cellLayouts[i].setPadding(AdUtils.dpToPx(
							getContext(), 5), 0,
							AdUtils.dpToPx(getContext(), 50), 0);
				}
			}
		}

		for (int j = 0; j < itemCount; j++) {

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			labelLayouts[j].setLayoutParams(param);
			labelLayouts[j].setBackgroundDrawable(new BitmapDrawable(
					customBgBitmap));
			labelLayouts[j].setGravity(Gravity.CENTER);

			// PopupClickListener receives the item index, so a click maps back to entry j of
			// adData's item lists.
			labelLayouts[j].setOnClickListener(new PopupClickListener(this, j));

			float textSize = 0;
			// The text size is in raw pixels and depends only on the display height: 1280 gives
			// 25, 1100 gives 21 and 800 gives 16.
			int displayHeight = display.getHeight();

			if (displayHeight > 1200) {
				textSize = 25;
			} else if (displayHeight > 1000) {
				textSize = 21;
			} else {
				textSize = 16;
			}

			// Assumes the title and icon URL lists hold at least itemCount entries.
			labels[j].setText(adData.getItemTitles().get(j));
			labels[j].setPadding(AdUtils.dpToPx(getContext(), 15),
					AdUtils.dpToPx(getContext(), 15), AdUtils.dpToPx(
							getContext(), 15), AdUtils.dpToPx(
							getContext(), 15));

			labels[j].setLayoutParams(labelParams);
			labels[j].setGravity(Gravity.CENTER);
			labels[j].setTextColor(Color.WHITE);
			labels[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			labels[j].setSingleLine(true);

			String iconUrl = adData.getItemIconUrls().get(j);

			Bitmap tmpBitmap = null;
			// Icons use the same cache-then-URL lookup as the background and are scaled to a 55 dp
			// square left drawable with no padding. Failures are logged, and the label keeps no
			// icon.
			if (!iconUrl.equals("")) {
				String filename = iconUrl
						.substring(iconUrl.lastIndexOf("/") + 1);
				File file = new File(imageCacheDir + filename);
				File tmpdir = new File(imageCacheDir);

				try {
					if (!tmpdir.isDirectory()) {
						// mkdirs also creates any missing parent directories.
						tmpdir.mkdirs();

					}
					if (!file.exists()) {
						tmpBitmap = AdView.loadBitmap(iconUrl);
					} else {
						FileInputStream ios = new FileInputStream(file);
						BufferedInputStream bis = new BufferedInputStream(ios,
								1024);
						tmpBitmap = BitmapFactory.decodeStream(new SkipInputStream(bis));
						bis.close();
						if (tmpBitmap == null) {
							tmpBitmap = AdView.loadBitmap(iconUrl);

						}
					}

					tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap,
							AdUtils.dpToPx(getContext(), 55),
							AdUtils.dpToPx(getContext(), 55), true);

					if (tmpBitmap != null) {
						labels[j].setCompoundDrawablesWithIntrinsicBounds(
								new BitmapDrawable(tmpBitmap), null, null, null);
						labels[j].setCompoundDrawablePadding(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Galsavan Ads", "File Save/Load failed");
				}
			} else {
				try {
					// With no icon URL, a transparent bitmap 1 px wide and 55 dp tall is used as
					// the left drawable, so iconless labels have the same height as labels with
					// icons.
					Bitmap dummy = Bitmap.createBitmap(1, AdUtils.dpToPx(getContext(), 55),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(dummy);
					Paint pt = new Paint();
					Rect rect = new Rect(0, 0, 1,
							AdUtils.dpToPx(getContext(), 55));
					RectF rectF = new RectF(rect);

					pt.setAntiAlias(true);
					canvas.drawARGB(0, 0, 0, 0);
					pt.setColor(Color.TRANSPARENT);
					canvas.drawRect(rectF, pt);
					labels[j].setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(dummy), null, null, null);
					labels[j].setCompoundDrawablePadding(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The click report runs on its own VideoClickReportThread, away from the UI thread.
	 */
	final void reportClick() {
		new VideoClickReportThread(this).start();
	}

	private void startVideo() {
		// Clearing both flags makes autoStart wait for fresh prepared and size callbacks from the
		// new player.
		resetState();

		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setDisplay(surfaceHolder);
			// reset puts the new player back in the idle state before VideoPrepareRunnable works
			// with it on a separate thread.
			mediaPlayer.reset();

			new Thread(new VideoPrepareRunnable(this)).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetState() {
		prepared = false;
		videoSizeKnown = false;
	}

	/**
	 * Called from the error paths and surfaceDestroyed. Setting the field to null makes the
	 * MediaPlayerControl getters return 0 or false afterwards.
	 */
	final void releasePlayer() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Loads five asset images in order; an IOException stops the rest, leaving later bitmaps null.
	 */
	private void loadButtonImages() {
		try {
			InputStream in = getContext().getApplicationContext().getAssets()
					.open("control_play.png");
			playBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = getContext().getApplicationContext().getAssets()
					.open("control_pause.png");
			pauseBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = getContext().getApplicationContext().getAssets()
					.open("control_fastfw.png");
			fastForwardBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = getContext().getApplicationContext().getAssets()
					.open("control_rewind.png");
			rewindBitmap = BitmapFactory.decodeStream(in);
			in.close();
			in = getContext().getApplicationContext().getAssets()
					.open("control_custom_btn.png");
			customBgBitmap = BitmapFactory.decodeStream(in);
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void enableOrientationListener() {
		orientationListener = new VideoOrientationListener(this, getContext(),
				SensorManager.SENSOR_DELAY_NORMAL);
		orientationListener.enable();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A dialog shown again watches the sensor again.
		if (orientationListener != null) {
			orientationListener.enable();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Once dismissed, the sensor listener would otherwise keep running and hold the dialog.
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	/**
	 * Cancelling first ensures only one progress timer runs. The new one runs
	 * VideoProgressTimerTask immediately and then every 100 ms.
	 */
	private void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTimer == null) {
			progressTimer = new Timer("progress Updater");
			progressTimer.scheduleAtFixedRate(new VideoProgressTimerTask(this), 0,
					100L);
		}
	}

	/**
	 * Resizes the video for the current display, then starts playback if it is not already
	 * playing. If the landing page popup is showing, it pauses again and restores the play icon.
	 */
	private void autoStart() {

		surfaceChanged(surfaceHolder, 0, surfaceView.getWidth(),
				surfaceView.getHeight());

		if (mediaPlayer != null) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				playButton.setImageBitmap(pauseBitmap);
				startProgressTimer();
			}
		}

		if (popupDialog != null && popupDialog.isShowing()) {

			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {

					playButton.setImageBitmap(playBitmap);
					mediaPlayer.pause();

				}
			}
		}
	}

	@Override
	public boolean canPause() {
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
	public int getBufferPercentage() {
		// Always 0; buffering is shown through onBufferingUpdate instead.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return ((mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0);
	}

	@Override
	public int getDuration() {
		return ((mediaPlayer != null) ? mediaPlayer.getDuration() : 0);
	}

	@Override
	public int getAudioSessionId() {
		return ((mediaPlayer != null) ? mediaPlayer.getAudioSessionId() : 0);
	}

	@Override
	public boolean isPlaying() {
		return ((mediaPlayer != null) ? mediaPlayer.isPlaying() : false);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		// Converts the buffered percentage to milliseconds on the seek bar: a 60000 ms video at
		// 25% gives 15000.
		int secondaryProgress = (int) (mp.getDuration() * (percent / 100f));
		seekBar.setSecondaryProgress(secondaryProgress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// On completion the video rewinds to 0 and shows the play icon but does not restart.
		playButton.setImageBitmap(playBitmap);
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(0);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this.getContext(), "동영상을 재생할 수 없습니다.",
				Toast.LENGTH_SHORT).show();

		releasePlayer();
		this.dismiss();
		// Returning false makes MediaPlayer also call onCompletion, which is why onCompletion
		// checks for a null player.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Hides the loading overlay and sets the seek range to the duration in milliseconds. It
		// then shows the controls and schedules them to hide after 3 s, dropping any hide that was
		// already pending.
		loadingOverlay.setVisibility(View.GONE);
		seekBar.setMax(mp.getDuration());
		prepared = true;

		if (prepared && videoSizeKnown) {
			autoStart();
		}
		mainHandler.post(new ShowControlsRunnable(this));
		hideHandler.removeCallbacks(hideControlsTask);
		hideHandler.postDelayed(hideControlsTask, 3000);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek; progress set from code does not move playback.
		if (fromUser) {
			mediaPlayer.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pauses during a drag and keeps the controls from hiding until the drag ends.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playButton.setImageBitmap(playBitmap);
		}
		hideHandler.removeCallbacks(hideControlsTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Resumes playback, seeks to where the thumb was released and schedules the controls to
		// hide after 3 s.
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			playButton.setImageBitmap(pauseBitmap);
		}
		mediaPlayer.seekTo(seekBar.getProgress());
		hideHandler.postDelayed(hideControlsTask, 3000);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero width or height is treated as unplayable: a toast is shown, the player is
		// released and the dialog closes. A valid size is stored and starts playback if the player
		// is already prepared.
		if ((width != 0) && (height != 0)) {
			videoSizeKnown = true;
			videoWidth = width;
			videoHeight = height;
			if (prepared && videoSizeKnown) {
				autoStart();
			}
		} else {
			Log.e("Galsavan Ads", "invalid video width(" + width + ") or height("
					+ height + ")");
			Toast.makeText(this.getContext(), "동영상을 재생할 수 없습니다.",
					Toast.LENGTH_SHORT).show();

			releasePlayer();
			this.dismiss();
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
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Ignores w and h and works from the display size. Landscape (width greater than height) hides
	 * the item grid. The video height is scaled to the display width: a 640x360 video on a 720 px
	 * wide display gives a ratio of 1.125 and a height of 405, which is applied to the holder, the
	 * surface view and the video frame.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {

		if (display.getWidth() > display.getHeight()) {
			lowerLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
		} else {
			lowerLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
		}

		// 비디오 뷰가 차지할 영역 조절
		double widthRatio = (double) display.getWidth() / videoWidth;
		surfaceHolder.setFixedSize(RelativeLayout.LayoutParams.FILL_PARENT,
				(int) (videoHeight * widthRatio));

		RelativeLayout.LayoutParams surfaceViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int) (videoHeight * widthRatio));
		surfaceViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(surfaceViewParams);

		RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int) (videoHeight * widthRatio));
		videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		videoFrame.setLayoutParams(videoViewParams);
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		try {
			// Each new surface builds a new player from the start.
			startVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder sh) {
		// Destroying the surface drops the player and both flags, so a later surfaceCreated starts
		// over.
		resetState();
		releasePlayer();
	}
}
