/*
 * Runs the main screen: onCreate restores or seeds the saved fish count from the backup store,
 * adds a daily top-up, builds the layout, wires the buttons, starts ads and analytics, and then
 * either finds the expansion file on external storage or starts the download and shows a progress
 * dialog. The video player exists only while the surface does: surfaceCreated builds it, and
 * surfaceDestroyed, onBackPressed and onDestroy release it. Touches are gated by splashShowing and
 * inputLocked, which the buttons and onResume toggle. The fish count lives in the "UserData"
 * preferences, is mirrored to the backup store on pause and is drawn as digit images by
 * updateFishDigits. finish schedules four reminder alarms, and the next onCreate cancels them.
 */
package com.teldavio.pororo_play_en;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings.Secure;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misadex.core.AdContainer;
import com.misadex.core.AdRegistry;
import com.misadex.core.BannerActivity;
import com.misadex.core.DeviceIdentifier;
import com.analytics.agent.Analytics;
import com.galsavan.ads.AdParams;
import com.android.downloader.PororoDownloaderService;
import com.appstats.core.StatsTracker;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.teldavio.utils.DataUtils;
import com.teldavio.utils.Logger;
import com.teldavio.utils.SoundManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PororoActivityMain extends BannerActivity implements SensorEventListener, SurfaceHolder.Callback, OnClickListener,
		com.google.android.vending.expansion.downloader.m {

	/**
	 * Set in onResume once the splash is gone, so other code can reach the current surface holder
	 * through the class.
	 */
	public static SurfaceHolder mainSurfaceHolder;
	/**
	 * Points at the most recently created instance; onCreate assigns it on every launch.
	 */
	public static SurfaceHolder.Callback mainSurfaceCallback;

	/**
	 * Static, so it outlives a single activity instance. onCreate sets it back to true, and while
	 * it is true dispatchTouchEvent drops every touch and onResume sends handler message 10
	 * instead of attaching the surface.
	 */
	public static boolean splashShowing = true;
	/**
	 * Reset to -1 by onCreate and by most button clicks. onResume treats the value 1 specially: it
	 * hides the banner and leaves inputLocked as it was.
	 */
	public static int lastResultCode = -1;
	/**
	 * With backButtonLocation, these bound the only rectangle that still accepts touches while
	 * inputLocked is set.
	 */
	int backButtonWidth;
	int backButtonHeight;

	/**
	 * Static flag telling whether the expansion file is in place. onCreate sets it from a file
	 * check, and a(int) flips it to true once, when it also sends handler message 11.
	 */
	public static boolean contentDownloaded = false;

	private static final ConfigEntry[] configEntries;

	LinearLayout splashWhaleLayout;
	LinearLayout splashPororoLayout;
	FrameLayout rootFrame;
	private FrameLayout mainFrame;
	FrameLayout loadingOverlay;

	/**
	 * The "UserData" preferences. They hold fish_count, last_connect, Banner, RewardCount,
	 * first_call, ultimate_fish and NotiTime; prefsEditor writes all of them and commits right
	 * away.
	 */
	SharedPreferences prefs;
	private Editor prefsEditor;
	private ImageView fishMinusView;
	private StatsTracker analytics;
	/**
	 * Fish count read in onStart; onStop compares against it to choose an analytics bucket.
	 */
	private int startFishCount;

	private com.google.android.vending.a.n licenseCallback;
	private com.google.android.vending.a.j licenseChecker;

	private ProgressBar downloadProgressBar;
	private TextView statusText;
	private TextView fractionText;
	private TextView percentText;
	private TextView speedText;
	private TextView timeRemainingText;
	private View dashboardView;
	View cellularApprovalView;
	private Button pauseButton;
	private Button wifiSettingsButton;
	/**
	 * Mirrors the label chosen by setPaused: true shows the resume text, false shows the pause
	 * text.
	 */
	boolean paused;
	/**
	 * Last state code shown in statusText, so updateStatusText rewrites the text only when the
	 * code changes.
	 */
	private int lastDownloadState;

	com.google.android.vending.expansion.downloader.n downloadRemoteService;
	private com.google.android.vending.expansion.downloader.o downloaderClient;

	Dialog downloadDialog;

	private boolean destroyed;

	PororoPlayer gamePlayer;
	SurfaceView surfaceView;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private long lastSensorTime;
	private float shakeSpeed;

	/**
	 * Accelerometer X value from the previous sampled event; onSensorChanged measures shake speed
	 * against it.
	 */
	private float lastAccelX;
	private float currentAccelX;
	private ImageView songButton;
	ImageView callingButton;
	private ImageView habitButton;
	Button infoButton;
	private Button shopButton;

	Button backButton;
	private int screenWidth;

	private int screenHeight;
	PororoPlayData playData;
	SoundManager soundManager;

	/**
	 * While true, dispatchTouchEvent lets through only touches on the visible back button.
	 * onCreate and most button clicks set it, and onResume or the back button clear it.
	 */
	boolean inputLocked;
	int[] backButtonLocation = new int[2];

	/**
	 * Digit slots, left to right: index 0 shows thousands, 1 hundreds, 2 tens and 3 ones. Index 4
	 * is used only for the dot image when the count exceeds 9999.
	 */
	private ImageView[] fishDigitViews = new ImageView[5];
	private final String keyFishCount = "fish_count";
	private final String keyLastConnect = "last_connect";

	/**
	 * Set only when onCreate finds no usable backup and seeds a fresh profile of 150 fish.
	 */
	boolean fallbackGranted = false;
	/**
	 * Set by the daily top-up in onCreate when 40 fish were added without reaching the cap of 200.
	 */
	boolean fishGainedToday = false;
	/**
	 * Set when the daily check finds the count already at or above 200, or when the top-up was
	 * capped at 200.
	 */
	boolean dailyRewardReady = false;

	private BodyPartClickListener bodyPartClickListener = new BodyPartClickListener(this);
	private MainButtonClickListener firstCallListener = new MainButtonClickListener(this);
	protected AdContainer bannerAd = null;

	/**
	 * Holds 100 until onCreate parses the real API level. Both GINGERBREAD_MR1 checks therefore
	 * depend on onCreate having run.
	 */
	int sdkVersion = 100;

	static {
		// Loads the bundled native library "pororo" before any instance is created.
		System.loadLibrary("pororo");
		configEntries = new ConfigEntry[] { new ConfigEntry(true, 3, 687801613L), new ConfigEntry(false, 4, 512860L) };
	}

	/**
	 * Receives messages 10, 11 and 12 from this activity (onResume, a(int)) and is handed to the
	 * player in surfaceCreated.
	 */
	Handler mainHandler = new MainMessageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The code below runs in this order: restore or seed data, apply the daily reward, build
		// views, start ads and analytics, check the expansion file, and clean up alarms. The alarm
		// cleanup is skipped when the download dialog path returns early.
		super.onCreate(savedInstanceState);

		Logger.info("PororoActivityMain", "Main OnCreate");
		// Obtains the shared backup store up front, since the restore branch below and onPause
		// both read or write through it.
		PlayBackupStore.getInstance(this);

		splashShowing = true;
		lastResultCode = -1;
		// Build.VERSION.SDK is a string and is parsed to an int. For example "10" gives 10, which
		// still counts as GINGERBREAD_MR1 or older below.
		sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);

		prefs = getSharedPreferences("UserData", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		long lastConnect = prefs.getLong(keyLastConnect, 0);
		long currentTime = System.currentTimeMillis();

		// A zero last_connect means this preference file has never recorded a launch, so the
		// backup is consulted before first-run defaults are applied.
		if (lastConnect == 0) {
			// 복구 or 첫 실행
			String backupData = PlayBackupStore.getInstance(this).readBackup();
			if (backupData != null) {
				// 복구 데이터 복원
				String[] data = backupData.split("/");
				if (data != null & data.length == 3) {
					try {
						int fishCount = Integer.parseInt(data[0]);
						prefsEditor.putInt(keyFishCount, fishCount);
						prefsEditor.commit();
					} catch (NumberFormatException e) {
						prefsEditor.putInt(keyFishCount, 150);
						prefsEditor.putBoolean("Banner", true);
						prefsEditor.commit();
					}

					// Boolean.parseBoolean yields false for anything other than "true" (case
					// ignored), so an unreadable flag disables the banner.
					prefsEditor.putBoolean("Banner", Boolean.parseBoolean(data[1]));
					prefsEditor.commit();
					try {
						prefsEditor.putInt("RewardCount", Integer.parseInt(data[2]));
						prefsEditor.commit();
					} catch (NumberFormatException e) {
						prefsEditor.putInt("RewardCount", 0);
						prefsEditor.commit();
					}
				} else {
					// 첫 실행
					prefsEditor.putInt(keyFishCount, 150);
					prefsEditor.putBoolean("Banner", true);
					prefsEditor.commit();

					fallbackGranted = true;

					PlayBackupStore.getInstance(this).writeBackup(150, true);
				}
			} else {
				// 첫 실행
				prefsEditor.putInt(keyFishCount, 150);
				prefsEditor.putBoolean("Banner", true);
				prefsEditor.putInt("RewardCount", 0);
				prefsEditor.commit();

				fallbackGranted = true;

				PlayBackupStore.getInstance(this).writeBackup(150, true);
			}

		} else {

			// Compares calendar days as "yyyyMMdd" strings in the default time zone, so the reward
			// depends on crossing midnight and not on 24 hours passing. 23:59 one day and 00:01
			// the next differ; 08:00 and 22:00 on the same day do not.
			SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date();

			date.setTime(currentTime);
			String strCurrentTime = yyyyMMdd.format(date);
			date.setTime(lastConnect);
			String strLastTime = yyyyMMdd.format(date);

			try {
				Logger.info("PororoActivityMain", "currentDate : " + strCurrentTime + "  #### lastDate :" + strLastTime);
				if (strCurrentTime.compareTo(strLastTime) != 0) {
					// 보상은 하루 한번 자정을 지나야만 된다.
					int fishCount = prefs.getInt(keyFishCount, -1);
					// Daily top-up of 40 fish, capped at 200. For example 150 becomes 190 and
					// fishGainedToday is set. 180 becomes 220, is clamped to 200, and
					// fishGainedToday is cleared while dailyRewardReady is set. A count of 200 or
					// more is left unchanged and only sets dailyRewardReady.
					if (fishCount < 200) {
						fishCount += 40;
						fishGainedToday = true;
						if (fishCount > 200) {
							fishCount = 200;
							fishGainedToday = false;
							dailyRewardReady = true;
						}
						prefsEditor.putInt(keyFishCount, fishCount);
						prefsEditor.commit();
					} else {
						dailyRewardReady = true;
					}
				}
			} catch (NullPointerException e) {
			}
		}

		// Updated on every create after the comparison above, so the next launch compares against
		// this launch's date.
		prefsEditor.putLong(keyLastConnect, currentTime);
		prefsEditor.commit();

		// Input starts locked; onResume unlocks it unless lastResultCode is 1.
		inputLocked = true;

		soundManager = SoundManager.getInstance(getApplicationContext());
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		playData = new PororoPlayData(this);

		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		Logger.info("PororoActivityMain", "width : " + screenWidth + "  / height : " + screenHeight);

		setContentView(R.layout.main);
		mainFrame = (FrameLayout) findViewById(R.id.main);
		rootFrame = new FrameLayout(this);
		// rootFrame is laid over the inflated main layout and holds the two splash layouts, which
		// start invisible.
		addContentView(rootFrame, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		splashWhaleLayout = (LinearLayout) inflater.inflate(R.layout.whale_splash, null);
		splashPororoLayout = (LinearLayout) inflater.inflate(R.layout.pororo_splash, null);
		splashWhaleLayout.setVisibility(View.INVISIBLE);
		splashPororoLayout.setVisibility(View.INVISIBLE);

		rootFrame.addView(splashPororoLayout);
		rootFrame.addView(splashWhaleLayout);

		// The layout is designed for a 2:3 width-to-height cell. Taller screens get spacers and
		// cloud images, while screens no taller than 1.5 times their width skip this block.
		float heightRatio = (float) screenHeight / screenWidth;
		int cellHeight = (int) (screenWidth * 1.5f);

		if (screenHeight > cellHeight) {

			// 클라우드 이미지를 추가하기 위함.

			// add empty view above
			View v = new View(PororoActivityMain.this);
			// Fills the extra height above the cell. For a 480x854 screen the cell is 720 tall, so
			// this spacer and the top cloud are 134 pixels tall.
			v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight - cellHeight));

			((LinearLayout) this.findViewById(R.id.rate_layout)).addView(v);

			// Screens taller than 5:3 get extra padding in the button and character rows. For
			// 480x854 the ratio is about 1.78, so h = 854 - 800 = 54 pixels.
			if (heightRatio > 5f / 3f) {

				int h = screenHeight - (int) ((5f / 3f) * screenWidth);
				Logger.info("PororoActivityMain", "### h - heightRatio : " + h);

				View btnV = new View(PororoActivityMain.this);
				btnV.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, h));
				((LinearLayout) this.findViewById(R.id.btn_rate_layout)).addView(btnV);

				View pororoV = new View(PororoActivityMain.this);
				pororoV.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, h));
				((LinearLayout) this.findViewById(R.id.pororo_rate_layout)).addView(pororoV);
			}

			ImageView cloudTop = new ImageView(this);
			cloudTop.setImageResource(R.drawable.cloud_top);
			cloudTop.setScaleType(ScaleType.FIT_XY);
			cloudTop.setLayoutParams(new LayoutParams(screenWidth, screenHeight - cellHeight));

			ImageView cloudBottom = new ImageView(this);
			cloudBottom.setImageResource(R.drawable.cloud_bottom);
			cloudBottom.setScaleType(ScaleType.FIT_XY);

			cloudBottom.setLayoutParams(new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));

			LinearLayout cloudLayout = (LinearLayout) this.findViewById(R.id.cloud_rate_layout);
			cloudLayout.addView(cloudTop);
			cloudLayout.addView(cloudBottom);

		}

		surfaceView = (SurfaceView) PororoActivityMain.this.findViewById(R.id.surface_view);
		// Published statically; the surface itself is attached only in onResume once the splash
		// has finished.
		mainSurfaceCallback = this;

		// Head, body and foot share one listener, which tells them apart.
		View v = PororoActivityMain.this.findViewById(R.id.head);
		v.setOnClickListener(bodyPartClickListener);

		v = PororoActivityMain.this.findViewById(R.id.body);
		v.setOnClickListener(bodyPartClickListener);

		v = PororoActivityMain.this.findViewById(R.id.foot);
		v.setOnClickListener(bodyPartClickListener);

		callingButton = (ImageView) this.findViewById(R.id.btn_calling);
		habitButton = (ImageView) this.findViewById(R.id.btn_habit);
		songButton = (ImageView) this.findViewById(R.id.btn_song);
		shopButton = (Button) this.findViewById(R.id.btn_shop);
		infoButton = (Button) this.findViewById(R.id.btn_info);
		backButton = (Button) this.findViewById(R.id.btn_back);

		// Check SDCard Availability...
		if (!Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("Network");
			builder.setMessage("SD Card Does Not Exist");
			builder.setPositiveButton("Close", new ExitDialogOkListener(this));
			builder.show();

		} else {

			// Until "first_call" is cleared, the calling button goes through
			// MainButtonClickListener instead of onClick.
			if (prefs.getBoolean("first_call", true)) {
				callingButton.setOnClickListener(firstCallListener);
			} else {
				callingButton.setOnClickListener(this);
			}

			habitButton.setOnClickListener(this);
			songButton.setOnClickListener(this);
			shopButton.setOnClickListener(this);
			infoButton.setOnClickListener(this);
			backButton.setOnClickListener(this);

		}

		// Posted so that ViewSizeUpdater runs after layout, when the back button has real
		// dimensions.
		backButton.post(new ViewSizeUpdater(this));

		this.fishDigitViews[0] = (ImageView) this.findViewById(R.id.number10000);
		this.fishDigitViews[1] = (ImageView) this.findViewById(R.id.number01000);
		this.fishDigitViews[2] = (ImageView) this.findViewById(R.id.number00100);
		this.fishDigitViews[3] = (ImageView) this.findViewById(R.id.number00010);
		this.fishDigitViews[4] = (ImageView) this.findViewById(R.id.number00001);

		Resources res = getResources();
		Bitmap origMinus = BitmapFactory.decodeResource(res, R.drawable.n_minus);
		int origWidth = origMinus.getWidth();
		int origHeight = origMinus.getHeight();

		// The minus image is scaled to 7/96 of the screen width with its aspect ratio kept. For a
		// 480-pixel screen the width is 35, and a 70x40 source becomes 35x20.
		int newWidth = (int) (screenWidth * 0.072916666666666666666666666666667f);
		int newHeight = (newWidth * origHeight) / origWidth;

		Bitmap resizedMinus = Bitmap.createScaledBitmap(origMinus, newWidth, newHeight, true);

		this.fishMinusView = (ImageView) this.findViewById(R.id.fish_minus);
		fishMinusView.setImageBitmap(resizedMinus);

		origMinus.recycle();

		initAds();

		// Only API levels up to 10 get the loading overlay; onPause reads loadingOverlay under the
		// same check.
		if (sdkVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {

			loadingOverlay = (FrameLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading, null);
			loadingOverlay.setVisibility(View.INVISIBLE);

			addContentView(loadingOverlay, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		}

		analytics = StatsTracker.getInstance(this);
		analytics.setAppKey("YOUR_STATS_APP_KEY");
		analytics.setSecretKey("YOUR_STATS_SECRET_KEY");
		analytics.start();
		Analytics.setReportingEnabled(false);

		if (bannerAd == null) {
			bannerAd = new AdContainer(this);
			// The banner keeps a 320:50 ratio against the screen width. A 480-pixel screen gives a
			// 75-pixel-tall banner.
			LinearLayout.LayoutParams adlayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, screenWidth * 50 / 320);
			bannerAd.setLayoutParams(adlayoutParams);

			mainFrame.addView(bannerAd);
			bindAd(bannerAd);

			// The bounce ends in a MenuAnimationListener tied to the banner.
			bounceView(bannerAd);
		}

		String deviceId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		licenseCallback = new LicenseResultListener(this);
		// Builds licenseChecker from the secure Android ID, the package name and values from
		// DataUtils; startDownload then hands it licenseCallback.
		licenseChecker = new com.google.android.vending.a.j(this, new com.google.android.vending.a.u(this,
				new com.google.android.vending.a.a_2(DataUtils.getKeyPartA(), this.getPackageName(), deviceId)), DataUtils.decodeString());
		startDownload();

		// Defaults to 4 if the package lookup fails, so the file name below is still well formed.
		int appVersion = 4;
		try {
			appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// keep the default version code
		}
		// Expected expansion file. For example, versionCode 4 gives
		// .../Android/obb/com.teldavio.pororo_play_en/main.4.com.teldavio.pororo_play_en.obb,
		// so each new versionCode looks for a new file name.
		String filenameMain = Environment.getExternalStorageDirectory() + "/Android/obb/" + this.getPackageName() + "/" + "main." + appVersion + "."
				+ this.getPackageName() + ".obb";

		File xApkFileMain = new File(filenameMain);
		// No expansion file on disk: a relaunch intent is prepared and the download start call is
		// made. A non-zero result opens the download dialog and returns, which skips the
		// notification and alarm cleanup below.
		if (!xApkFileMain.isFile()) {
			contentDownloaded = false;
			try {
				// Build an intent that will return to this activity after
				// downloading
				Intent origIntent = getIntent();
				Intent activityIntent = new Intent(this, getClass());
				// NEW_TASK with CLEAR_TOP, plus the original action and categories, so the pending
				// intent brings back this activity the way it was launched.
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityIntent.setAction(origIntent.getAction());
				if (origIntent.getCategories() != null) {
					for (String category : origIntent.getCategories()) {
						activityIntent.addCategory(category);
					}
				}
				// create PendingIntent object using the activity intent
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// call APK Expansion Downloader method, supplying the pending
				// intent
				int startResult = com.google.android.vending.expansion.downloader.c.a(this, pendingIntent, PororoDownloaderService.class);
				if (startResult != 0) {
					initDownloadDialog();
					return;
				}
			} catch (NameNotFoundException e) {
				Logger.error("PororoActivityMain", "Cannot find own package! MAYDAY!");
			}
		} else {
			contentDownloaded = true;
		}

		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification posted under this id.
		notiManager.cancel(1023654);

		AlarmManager m = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceive.class);
		// Request codes 1 to 4 and the intent match those used in finish, so these PendingIntents
		// match the scheduled alarms and the cancels remove them.
		PendingIntent sender1 = PendingIntent.getBroadcast(this, 1, intent, 0);
		PendingIntent sender2 = PendingIntent.getBroadcast(this, 2, intent, 0);
		PendingIntent sender3 = PendingIntent.getBroadcast(this, 3, intent, 0);
		PendingIntent sender4 = PendingIntent.getBroadcast(this, 4, intent, 0);

		m.cancel(sender1);
		m.cancel(sender2);
		m.cancel(sender3);
		m.cancel(sender4);
	}

	/**
	 * Moves the view down by one fourteenth of the screen width over 250 ms, then back up over 250
	 * ms starting at 300 ms. A 480-pixel screen gives about 34 pixels. When the set ends, a
	 * MenuAnimationListener for the view runs.
	 */
	private void bounceView(View v) {
		Animation translateIn = new TranslateAnimation(0, 0, 0, screenWidth / 14.0f);
		// The shared interpolator applies to both moves, and fill-after keeps the end position,
		// which is the start position because the two moves cancel.
		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.setFillAfter(true);
		translateIn.setDuration(250);
		Animation translateOut = new TranslateAnimation(0, 0, 0, -screenWidth / 14.0f);
		translateOut.setStartOffset(300);
		translateOut.setDuration(250);
		animSet.addAnimation(translateIn);
		animSet.addAnimation(translateOut);

		MenuAnimationListener aniListener = new MenuAnimationListener(this, v);
		animSet.setAnimationListener(aniListener);
		v.startAnimation(animSet);
	}

	/**
	 * Same bounce as bounceView but with no end listener. onClick uses it when a click arrives
	 * while the player is in mode 2 or 3, so the button only reacts visually.
	 */
	private void bounceViewNoListener(View v) {
		Animation translateIn = new TranslateAnimation(0, 0, 0, screenWidth / 14.0f);
		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.setFillAfter(true);
		translateIn.setDuration(250);
		Animation translateOut = new TranslateAnimation(0, 0, 0, -screenWidth / 14.0f);
		translateOut.setStartOffset(300);
		translateOut.setDuration(250);
		animSet.addAnimation(translateIn);
		animSet.addAnimation(translateOut);

		v.startAnimation(animSet);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 1 shows the retry text and a retry button; any other id shows the buy text and
		// button. Both have a quit button handled by ExitDialogListener.
		final boolean bRetry = id == 1;
		return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(bRetry ? R.string.unlicensed_dialog_retry_body

		: R.string.unlicensed_dialog_body).setPositiveButton(bRetry ? R.string.retry_button

		: R.string.buy_button, new RetryOrBuyListener(this, bRetry)).setNegativeButton(R.string.quit_button, new ExitDialogListener(this)).create();
	}

	/**
	 * Creates the dialog and its views and wires the pause, Wi-Fi settings and
	 * resume-over-cellular buttons. Showing is posted to mainHandler instead of done here. a(int),
	 * a(DownloadProgressInfo) and setPaused write into these views, so they need this method to
	 * have run first.
	 */
	private void initDownloadDialog() {
		downloaderClient = com.google.android.vending.expansion.downloader.c.a(this, PororoDownloaderService.class);

		downloadDialog = new Dialog(this);
		downloadDialog.setContentView(R.layout.download);
		downloadDialog.setTitle("Download.....");

		downloadProgressBar = (ProgressBar) downloadDialog.findViewById(R.id.progressBar);
		statusText = (TextView) downloadDialog.findViewById(R.id.statusText);
		fractionText = (TextView) downloadDialog.findViewById(R.id.progressAsFraction);
		percentText = (TextView) downloadDialog.findViewById(R.id.progressAsPercentage);
		speedText = (TextView) downloadDialog.findViewById(R.id.progressAverageSpeed);
		timeRemainingText = (TextView) downloadDialog.findViewById(R.id.progressTimeRemaining);
		dashboardView = downloadDialog.findViewById(R.id.downloaderDashboard);
		cellularApprovalView = downloadDialog.findViewById(R.id.approveCellular);
		pauseButton = (Button) downloadDialog.findViewById(R.id.pauseButton);
		wifiSettingsButton = (Button) downloadDialog.findViewById(R.id.wifiSettingsButton);

		pauseButton.setOnClickListener(new ToggleClickListener(this));
		wifiSettingsButton.setOnClickListener(new WifiSettingsClickListener(this));
		downloadDialog.findViewById(R.id.resumeOverCellular).setOnClickListener(new HideViewClickListener(this));

		mainHandler.post(new ShowDialogRunnable(this));
	}

	/**
	 * Records the state and sets the button label to resume when paused, or to pause otherwise.
	 */
	void setPaused(boolean paused) {
		this.paused = paused;
		int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
		pauseButton.setText(stringResourceID);
	}

	private void updateStatusText(int newState) {
		if (lastDownloadState != newState) {
			lastDownloadState = newState;
			statusText.setText(com.google.android.vending.expansion.downloader.l.a(newState));
		}
	}

	/**
	 * Turns on the title-bar progress indicator, then passes licenseCallback to licenseChecker.
	 */
	final void startDownload() {
		setProgressBarIndeterminateVisibility(true);
		licenseChecker.a(licenseCallback);
	}

	@Override
	public void a(int newState) {
		updateStatusText(newState);
		boolean showDashboard = true;
		boolean showCellular = false;
		boolean indeterminate;
		boolean pausedState;
		switch (newState) {
		// Codes 1 to 3 show an indeterminate bar and a running (pause-labelled) button; code 4
		// shows a determinate bar.
		case 1:
		case 2:
		case 3:
			indeterminate = true;
			pausedState = false;
			break;
		case 4:
			indeterminate = false;
			pausedState = false;
			break;
		case 5:
			if (this.downloadDialog.isShowing()) {
				this.downloadDialog.dismiss();
			}
			if (!contentDownloaded) {
				contentDownloaded = true;
				mainHandler.sendEmptyMessage(11);
			}
			return;
		case 7:
			indeterminate = false;
			pausedState = true;
			showDashboard = true;
			break;
		// Codes 8 and 9 hide the dashboard and show the approve-cellular view.
		case 8:
		case 9:
			indeterminate = false;
			pausedState = true;
			showDashboard = false;
			showCellular = true;
			break;
		case 12:
		case 14:
			indeterminate = false;
			pausedState = true;
			break;
		case 15:
		case 16:
		case 18:
		case 19:
			indeterminate = false;
			pausedState = true;
			showDashboard = false;
			break;
		// Any unlisted code gets an indeterminate bar with the paused state.
		default:
			indeterminate = true;
			pausedState = true;
			break;
		}
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		// Visibility is changed only when it differs, which avoids needless layout passes on
		// repeated updates.
		if (dashboardView.getVisibility() != newDashboardVisibility) {
			dashboardView.setVisibility(newDashboardVisibility);
		}
		int cellularVisibility = showCellular ? View.VISIBLE : View.GONE;
		if (cellularApprovalView.getVisibility() != cellularVisibility) {
			cellularApprovalView.setVisibility(cellularVisibility);
		}
		downloadProgressBar.setIndeterminate(indeterminate);
		setPaused(pausedState);

	}

	@Override
	public void a(Messenger messenger) {
		// Builds downloadRemoteService from the messenger and passes it downloaderClient.a().
		// downloaderClient is assigned only in initDownloadDialog, so this needs that method to
		// have run.
		downloadRemoteService = com.google.android.vending.expansion.downloader.h.a(messenger);
		downloadRemoteService.a(downloaderClient.a());

	}

	@Override
	public void a(DownloadProgressInfo progress) {
		speedText.setText(getString(R.string.kilobytes_per_second, com.google.android.vending.expansion.downloader.l.a(progress.d)));
		timeRemainingText.setText(getString(R.string.time_remaining, com.google.android.vending.expansion.downloader.l.a(progress.c)));

		// Both counts are shifted right by 8 bits (divided by 256) so the long values fit the int
		// progress bar and keep their ratio. The percentage uses the unshifted values: b = 50 and
		// a = 200 give 25%.
		downloadProgressBar.setMax((int) (progress.a >> 8));
		downloadProgressBar.setProgress((int) (progress.b >> 8));
		percentText.setText(Long.toString(progress.b * 100 / progress.a) + "%");
		fractionText.setText(com.google.android.vending.expansion.downloader.l.a(progress.b, progress.a));
	}

	protected void initAds() {
		// Each ad network name is registered with the class that AdRegistry will instantiate for
		// it.
		AdRegistry.getInstance().registerAdView("INMOBI", "com.misadex.project.ads.SubMisadexAdViewInmobi");
		AdRegistry.getInstance().registerAdView("ADAM", "com.misadex.project.ads.SubMisadexAdViewAdam");
		AdRegistry.getInstance().registerAdView("ADMOB", "com.misadex.project.ads.SubMisadexAdViewAdmob");
		AdRegistry.getInstance().registerAdView("GALSAVAN", "com.misadex.project.ads.SubMisadexAdViewGalsavan");
		AdRegistry.getInstance().setAppKey("YOUR_MISADEX_APP_KEY");

		DeviceIdentifier.init(this);
		// An empty version name is passed when the package lookup fails.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// send no version
		}
		new AdParams().setAdParams("YOUR_GALSAVAN_APP_KEY", "cpc", getPackageName(), versionName, DeviceIdentifier.getId(),
				Locale.getDefault().getCountry(), Locale.getDefault().getLanguage(), 1, false);
	}

	/**
	 * While the splash shows, every touch is swallowed. While inputLocked is set, a touch passes
	 * only if the back button is visible and the touch lands in the rectangle starting at
	 * backButtonLocation, backButtonWidth wide and backButtonHeight tall. That touch also unlocks input.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Starts at true, so any touch that is not forwarded is still reported as consumed and
		// never reaches the views.
		boolean result = true;

		if (!splashShowing) {

			if (inputLocked) {
				if (backButton.getVisibility() == View.VISIBLE) {
					float x = event.getX();
					float y = event.getY();

					// Compares the event's X and Y with the stored back-button rectangle; both
					// edges count as inside.
					if (x <= backButtonLocation[0] + backButtonWidth && x >= backButtonLocation[0] && y <= backButtonLocation[1] + backButtonHeight && y >= backButtonLocation[1]) {
						inputLocked = false;
						result = super.dispatchTouchEvent(event);
					}
				}
			} else {
				result = super.dispatchTouchEvent(event);
			}

		}

		return result;
	}

	@Override
	public void finish() {
		AlarmManager m = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent1 = new Intent(this, AlarmReceive.class);
		PendingIntent sender1 = PendingIntent.getBroadcast(this, 1, intent1, 0);

		Intent intent2 = new Intent(this, AlarmReceive.class);
		PendingIntent sender2 = PendingIntent.getBroadcast(this, 2, intent2, 0);

		Intent intent3 = new Intent(this, AlarmReceive.class);
		PendingIntent sender3 = PendingIntent.getBroadcast(this, 3, intent3, 0);

		Intent intent4 = new Intent(this, AlarmReceive.class);
		PendingIntent sender4 = PendingIntent.getBroadcast(this, 4, intent4, 0);

		// AlarmManager.RTC fires at the given wall-clock time without waking the device, so a
		// sleeping device receives the alarm once it wakes.
		m.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 5, sender1);
		m.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 12, sender2);
		m.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 19, sender3);
		m.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 26, sender4);

		super.finish();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onBackPressed() {
		// Back exits only when the in-screen back button is hidden. When it is visible, the system
		// back key does nothing and the on-screen button handles going back.
		if (backButton.getVisibility() != View.VISIBLE) {

			if (gamePlayer != null) {
				gamePlayer.releaseMediaPlayer();
				gamePlayer.resetVideoState();
				gamePlayer = null;
			}

			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
			}

			// Pending messages 10 to 12 are dropped so the handler does not act on a finishing
			// activity.
			mainHandler.removeMessages(10);
			mainHandler.removeMessages(11);
			mainHandler.removeMessages(12);
			finish();
			return;
		}
	}

	@Override
	public void onClick(View view) {

		// While the player is in mode 2 or 3, clicks only bounce the button and cause no sound,
		// pause or navigation.
		if ((gamePlayer.getCurrentMode() == 2) || (gamePlayer.getCurrentMode() == 3)) {
			bounceViewNoListener(view);
			return;
		}

		soundManager.playBtn2();
		gamePlayer.pausePlayback();

		switch (view.getId()) {

		// Leaves the state shown by the back button: unlocks input, puts the player back into its
		// call-change mode paused, and swaps the back button for the info button and banner.
		case R.id.btn_back: {
			inputLocked = false;
			lastResultCode = -1;
			gamePlayer.playCallChangeBModeAndPause();
			backButton.setVisibility(View.INVISIBLE);
			infoButton.setVisibility(View.VISIBLE);

			if (bannerAd != null)
				bannerAd.setVisibility(View.VISIBLE);
		}
			break;

		// Shop and info lock input and open a new activity with a fade; onResume unlocks input
		// again on return unless lastResultCode is 1.
		case R.id.btn_shop: {
			inputLocked = true;
			lastResultCode = -1;
			Intent localIntent = new Intent(PororoActivityMain.this, PororoActivityShop.class);
			startActivity(localIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
			break;

		case R.id.btn_info: {
			inputLocked = true;
			lastResultCode = -1;
			Intent localIntent = new Intent(PororoActivityMain.this, PororoActivityInfo.class);
			startActivity(localIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
			break;

		// The calling button keeps lastResultCode as it is, unlike the song and habit buttons.
		case R.id.btn_calling:
			inputLocked = true;
			bounceView(callingButton);
			break;

		case R.id.btn_song:
			inputLocked = true;
			lastResultCode = -1;
			bounceView(songButton);
			break;

		case R.id.btn_habit:
			inputLocked = true;
			lastResultCode = -1;
			bounceView(habitButton);
			break;

		default:
			break;
		}
	}

	/**
	 * Bounce whose end runs CallButtonAnimationListener.
	 */
	final void bounceViewWithListener(View v) {
		Animation translateIn = new TranslateAnimation(0, 0, 0, screenWidth / 14.0f);
		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.setFillAfter(true);
		translateIn.setDuration(250);
		Animation translateOut = new TranslateAnimation(0, 0, 0, -screenWidth / 14.0f);
		translateOut.setStartOffset(300);
		translateOut.setDuration(250);
		animSet.addAnimation(translateIn);
		animSet.addAnimation(translateOut);

		AnimationListener aniListener = new CallButtonAnimationListener(this, v);

		animSet.setAnimationListener(aniListener);
		v.startAnimation(animSet);
	}

	@Override
	protected void onDestroy() {

		// The player is released before the sound manager and before licenseChecker.a() is called,
		// and destroyed is set before the superclass call.
		if (gamePlayer != null) {
			gamePlayer.releaseMediaPlayer();
			gamePlayer.resetVideoState();
			gamePlayer = null;
		}
		soundManager.release();

		licenseChecker.a();

		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.d("PororoActivityMain", "onPause");

		// Screen number -1 marks the main screen as no longer active; onResume sets it back to 0.
		PororoPlayer.screenNumber = -1;

		if (gamePlayer != null)
			gamePlayer.pauseMediaPlayer();

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}

		// The current fish count and banner flag are copied to the backup store on every pause, so
		// a later launch with cleared preferences can restore them in onCreate.
		int fishCount = prefs.getInt(keyFishCount, 0);
		boolean bannerFlag = prefs.getBoolean("Banner", true);

		PlayBackupStore.getInstance(this).writeBackup(fishCount, bannerFlag);

		// The SDK check runs first, so loadingOverlay, which exists only on API 10 and lower, is
		// never read on newer devices.
		if (sdkVersion <= Build.VERSION_CODES.GINGERBREAD_MR1 && loadingOverlay.getVisibility() == View.INVISIBLE) {
			loadingOverlay.setVisibility(View.VISIBLE);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.d("PororoActivityMain", "onResume resultCode : " + lastResultCode);

		// During the splash the handler gets message 10. Afterwards the surface holder is
		// attached, which leads to surfaceCreated building the player, and the fish digits are
		// redrawn.
		if (splashShowing) {
			mainHandler.sendEmptyMessage(10);
		} else {
			PororoActivityMain.mainSurfaceHolder = surfaceView.getHolder();
			PororoActivityMain.mainSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			PororoActivityMain.mainSurfaceHolder.addCallback(this);
			PororoPlayer.screenNumber = 0;
			if (gamePlayer != null)
				gamePlayer.resumeMediaPlayer();

			this.updateFishDigits();

		}

		if (accelerometer != null) {
			// SENSOR_DELAY_GAME gives frequent samples; onSensorChanged itself samples at most
			// about every 100 ms.
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}

		if (lastResultCode == 1) {
			if (bannerAd != null)
				bannerAd.setVisibility(View.INVISIBLE);
		} else {
			inputLocked = false;
			if (bannerAd != null)
				bannerAd.setVisibility(View.VISIBLE);
		}

		if (bannerAd != null) {
			// When the "Banner" preference has been turned off, the ad is refreshed once and the
			// reference is dropped, so later null checks skip it.
			if (prefs.getBoolean("Banner", true) == false) {
				refreshAd();
				bannerAd = null;
			}
		}

		// The shop button is hidden once "ultimate_fish" is set.
		if (prefs.getBoolean("ultimate_fish", false)) {
			shopButton.setVisibility(View.INVISIBLE);
		}

		Analytics.logEvent("Pororo_Main_Page");

		super.onResume();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentTime = System.currentTimeMillis();
			long elapsedTime = (currentTime - lastSensorTime);
			// Samples only when more than 100 ms have passed since the last one. Speed is the X
			// change per millisecond times 10000: a change of 10 over 120 ms gives about 833,
			// which exceeds 800 and starts skiing mode.
			if (elapsedTime > 100) {
				lastSensorTime = currentTime;
				currentAccelX = event.values[SensorManager.DATA_X];

				shakeSpeed = (currentAccelX - lastAccelX) / elapsedTime * 10000;
				if (shakeSpeed > 800 && gamePlayer != null) {
					gamePlayer.playSkiingMode();
				}

				lastAccelX = event.values[SensorManager.DATA_X];
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.startSession(PororoActivityMain.this, "YOUR_ANALYTICS_API_KEY");

		startFishCount = prefs.getInt(keyFishCount, 0);

		if (downloaderClient != null)
			downloaderClient.a(this);

		// A NotiTime less than one day old counts as a visit from a notification. The value is
		// then cleared, so each mark is counted once.
		long notiTime = prefs.getLong("NotiTime", 0);
		if (notiTime != 0) {
			long inter = System.currentTimeMillis() - notiTime;
			if (inter < AlarmManager.INTERVAL_DAY && inter > 0) {
				Analytics.logEvent("Pororo_Visit_From_Noti");
			}
		}

		prefsEditor.putLong("NotiTime", 0);
		prefsEditor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Logs the fish gained or lost since onStart in magnitude buckets. No change logs nothing.
		// For example 150 to 110 is -40 and falls in the first bucket's negative event; 100 to 350
		// is +250 and falls in the 200 to 300 bucket.
		int endFishCount = prefs.getInt(keyFishCount, -1);
		int delta = endFishCount - startFishCount;

		if (Math.abs(delta) > 0 && Math.abs(delta) <= 150) {
			if (delta > 0)
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : 150이하");
			else
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : -150이하");
		} else if (Math.abs(delta) <= 200 && Math.abs(delta) > 150) {
			if (delta > 0)
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : 150 ~ 200");
			else
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : -150 ~ -200");
		} else if (Math.abs(delta) <= 300 && Math.abs(delta) > 200) {
			if (delta > 0)
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : 200 ~ 300");
			else
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : -200 ~ -300");
		} else if (Math.abs(delta) <= 500 && Math.abs(delta) > 300) {
			if (delta > 0)
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : 300 ~ 500");
			else
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : -300 ~ -500");
		} else if (Math.abs(delta) <= 1200 && Math.abs(delta) > 500) {
			if (delta > 0)
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : 500 ~ 1200");
			else
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : -500 ~ -1200");
		} else if (Math.abs(delta) <= 2000 && Math.abs(delta) > 1200) {
			if (delta > 0)
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : 1200 ~ 2000");
			else
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : -1200 ~ -2000");
		} else if (Math.abs(delta) <= 9999 && Math.abs(delta) > 2000) {
			if (delta > 0)
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : 2000 ~ 9999");
			else
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : -2000 ~ -9999");
		} else if (Math.abs(delta) > 9999) {
			if (delta > 0)
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : 9999이상");
			else
				Analytics.logEvent("Pororo_Fish_Count_App_End_Time : -9999이상");
		}

		Analytics.endSession(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.d("PororoActivityMain", "surfaceChanged called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		Logger.d("PororoActivityMain", "surfaceCreated called");
		// Only one player is created per surface; surfaceDestroyed releases it, so the next
		// surface builds a fresh one with playData as its sequence provider.
		if (gamePlayer == null) {
			gamePlayer = new PororoPlayer(PororoActivityMain.this, holder, mainHandler);
			gamePlayer.setSequenceProvider(playData);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		Logger.d("PororoActivityMain", "surfaceDestroyed called : " + PororoPlayer.screenNumber);

		Logger.d("PororoActivityMain", "delete player");
		if (gamePlayer != null) {
			gamePlayer.releaseMediaPlayer();
			gamePlayer.resetVideoState();
			gamePlayer = null;
		}

	}

	void showDialog(final boolean fallback) {

		// Showing goes through mainHandler with the fallback flag carried by
		// ProgressDialogRunnable.
		mainHandler.post(new ProgressDialogRunnable(this, fallback));

	}

	void postRefresh(final String status) {

		// Always posts HideProgressRunnable.
		mainHandler.post(new HideProgressRunnable(this));

	}

	final void decrementFishCount() {
		Logger.info("PororoActivityMain", "fishDecrementAnimation()");

		// Costs 5 fish. A count above 9999 returns without change; 5 through 9999 is reduced and
		// shows the -5 animation; below 5 opens PororoActivityAlert in mode 3 instead. For example
		// 7 becomes 2, and 4 opens the alert.
		int fishCount = prefs.getInt(keyFishCount, 0);

		// check fish count
		if (fishCount >= 5) {
			if (fishCount > 9999) {
				return;
			}

			prefsEditor.putInt(keyFishCount, fishCount - 5);
			prefsEditor.commit();

			updateFishDigits();

			// -5 show
			View anim = fishMinusView;
			anim.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim);
			// HideViewListener gets the minus view, which is made visible just before the
			// animation starts.
			animation.setAnimationListener(new HideViewListener(this, anim));

			anim.startAnimation(animation);
		} else {
			Intent i = new Intent(this, PororoActivityAlert.class);
			i.putExtra("mode", 3);
			startActivity(i);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}

	}

	final void updateFishDigits()

	{
		int resId[] = new int[] { R.drawable.n_0, R.drawable.n_1, R.drawable.n_2, R.drawable.n_3, R.drawable.n_4, R.drawable.n_5, R.drawable.n_6, R.drawable.n_7, R.drawable.n_8,
				R.drawable.n_9 };

		int fishCount = prefs.getInt(keyFishCount, 0);

		Animation a = AnimationUtils.loadAnimation(this, R.anim.anim_reflash_number);

		// Counts above 9999 show 9999 followed by the dot image.
		if (fishCount > 9999) {
			this.fishDigitViews[0].setVisibility(View.VISIBLE);
			this.fishDigitViews[0].setBackgroundResource(resId[9]);
			this.fishDigitViews[1].setVisibility(View.VISIBLE);
			this.fishDigitViews[1].setBackgroundResource(resId[9]);
			this.fishDigitViews[2].setVisibility(View.VISIBLE);
			this.fishDigitViews[2].setBackgroundResource(resId[9]);
			this.fishDigitViews[3].setVisibility(View.VISIBLE);
			this.fishDigitViews[3].setBackgroundResource(resId[9]);

			this.fishDigitViews[4].setVisibility(View.VISIBLE);
			this.fishDigitViews[4].setBackgroundResource(R.drawable.n_dot);

			for (int i = 0; i < 5; i++) {
				fishDigitViews[i].startAnimation(a);
			}

		} else

		if (fishCount > 999 && fishCount <= 9999) {

			// Splits the count into digits. For example 1234 gives 1, 2, 3 and 4 in slots 0 to 3,
			// with slot 4 hidden.
			int thousands = fishCount / 1000;
			int belowThousand = fishCount % 1000;
			int hundreds = belowThousand / 100;
			int belowHundred = belowThousand % 100;
			int tens = belowHundred / 10;
			int ones = belowHundred % 10;

			this.fishDigitViews[0].setVisibility(View.VISIBLE);
			this.fishDigitViews[0].setBackgroundResource(resId[thousands]);
			this.fishDigitViews[1].setVisibility(View.VISIBLE);
			this.fishDigitViews[1].setBackgroundResource(resId[hundreds]);
			this.fishDigitViews[2].setVisibility(View.VISIBLE);
			this.fishDigitViews[2].setBackgroundResource(resId[tens]);
			this.fishDigitViews[3].setVisibility(View.VISIBLE);
			this.fishDigitViews[3].setBackgroundResource(resId[ones]);
			this.fishDigitViews[4].setVisibility(View.INVISIBLE);

			for (int i = 0; i < 4; i++) {
				fishDigitViews[i].startAnimation(a);
			}

		}

		else

		if (fishCount > 99 && fishCount <= 999) {
			// Three-digit counts hide the thousands slot. For example 305 gives 3, 0 and 5 in
			// slots 1 to 3.
			int belowThousand = fishCount;
			int hundreds = belowThousand / 100;
			int belowHundred = belowThousand % 100;
			int tens = belowHundred / 10;
			int ones = belowHundred % 10;

			this.fishDigitViews[0].setVisibility(View.INVISIBLE);
			this.fishDigitViews[1].setVisibility(View.VISIBLE);
			this.fishDigitViews[1].setBackgroundResource(resId[hundreds]);
			this.fishDigitViews[2].setVisibility(View.VISIBLE);
			this.fishDigitViews[2].setBackgroundResource(resId[tens]);
			this.fishDigitViews[3].setVisibility(View.VISIBLE);
			this.fishDigitViews[3].setBackgroundResource(resId[ones]);
			this.fishDigitViews[4].setVisibility(View.INVISIBLE);

			for (int i = 1; i < 4; i++) {
				fishDigitViews[i].startAnimation(a);
			}

		} else

		if (fishCount > 9 && fishCount <= 99) {

			this.fishDigitViews[0].setVisibility(View.INVISIBLE);
			this.fishDigitViews[1].setVisibility(View.INVISIBLE);

			int belowThousand = fishCount;
			int belowHundred = belowThousand % 100;
			int tens = belowHundred / 10;
			int ones = belowHundred % 10;

			this.fishDigitViews[2].setVisibility(View.VISIBLE);
			this.fishDigitViews[2].setBackgroundResource(resId[tens]);
			this.fishDigitViews[3].setVisibility(View.VISIBLE);
			this.fishDigitViews[3].setBackgroundResource(resId[ones]);
			this.fishDigitViews[4].setVisibility(View.INVISIBLE);

			// Only the slots that are shown get the refresh animation; slots 2 and 3 here.
			for (int i = 2; i < 4; i++) {
				fishDigitViews[i].startAnimation(a);
			}

		} else

		if (fishCount >= 0 && fishCount <= 9) {
			this.fishDigitViews[0].setVisibility(View.INVISIBLE);
			this.fishDigitViews[1].setVisibility(View.INVISIBLE);
			this.fishDigitViews[2].setVisibility(View.INVISIBLE);

			int belowThousand = fishCount;
			int ones = belowThousand % 10;

			this.fishDigitViews[3].setVisibility(View.VISIBLE);
			this.fishDigitViews[3].setBackgroundResource(resId[ones]);
			this.fishDigitViews[4].setVisibility(View.INVISIBLE);

			this.fishDigitViews[3].startAnimation(a);
		} else

		{
			this.fishDigitViews[0].setVisibility(View.INVISIBLE);
			this.fishDigitViews[1].setVisibility(View.INVISIBLE);
			this.fishDigitViews[2].setVisibility(View.INVISIBLE);

			this.fishDigitViews[3].setVisibility(View.VISIBLE);
			this.fishDigitViews[3].setBackgroundResource(resId[0]);
			this.fishDigitViews[4].setVisibility(View.INVISIBLE);

			this.fishDigitViews[3].startAnimation(a);
		}

	}

	final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// devices without a radio of that type report no network info
		State mobile = mobileInfo != null ? mobileInfo.getState() : State.UNKNOWN;
		State wifi = wifiInfo != null ? wifiInfo.getState() : State.UNKNOWN;

		// A connection that is still connecting on either mobile or Wi-Fi counts as available.
		return mobile == State.CONNECTED || mobile == State.CONNECTING || wifi == State.CONNECTED || wifi == State.CONNECTING;
	}
}
