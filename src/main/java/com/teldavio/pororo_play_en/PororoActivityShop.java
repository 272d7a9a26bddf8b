/*
 * Shop screen that shows the stored fish count as digit images and turns Tapjoy reward points into
 * fish. All of its state lives in the "UserData" SharedPreferences: fish_count is the fish
 * balance, RewardCount is the last point total seen, and Banner is a flag. Banner is copied to
 * PlayBackupStore together with the fish count whenever the screen pauses. onCreate opens the
 * preferences first, then sets up Tapjoy and billing, shows the loading layout and starts a
 * ShopSetupThread. Results come back to messageHandler, where message 1 signals a reward. The
 * short-named a and b methods log Tapjoy events and record statusMessage.
 */
package com.teldavio.pororo_play_en;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.analytics.agent.Analytics;
import com.android.billing.BillingService;
import com.teldavio.utils.Logger;
import com.teldavio.utils.SoundManager;

public class PororoActivityShop extends Activity implements View.OnClickListener,
		com.tapjoy.ac, com.tapjoy.m, com.tapjoy.u, com.tapjoy.v {

	SoundManager navigator;
	Handler messageHandler;

	String currencyName;
	int rewardPoints;
	int rewardState;
	boolean billingSupported;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	FrameLayout loadingLayout;
	BillingService billingService;

	View rootView;
	Button closeButton;
	ListView itemList;

	/**
	 * Five digit slots. Slots 0 to 3 hold thousands down to units, and slot 4 holds a dot image
	 * used only when the count exceeds 9999.
	 */
	ImageView[] digitViews;

	int screenWidth;
	int screenHeight;

	private ShopBillingListener billingObserver;

	/**
	 * Runs before onCreate, so messageHandler already exists when onCreate hands it to
	 * ShopBillingListener.
	 */
	public PororoActivityShop() {
		digitViews = new ImageView[5];
		rewardState = -1;
		statusMessage = "";
		billingSupported = false;
		messageHandler = new ShopHandler(this);
	}

	/**
	 * Redraws the count from fish_count and chooses how many trailing slots to show from its size.
	 * The refresh animation restarts only on visible digits. prefs and all five digitViews must be
	 * set before this runs.
	 */
	final void updateFishCountDisplay() {

		int[] digitBackgrounds = { R.drawable.shop_n_0, R.drawable.shop_n_1,
				R.drawable.shop_n_2, R.drawable.shop_n_3, R.drawable.shop_n_4,
				R.drawable.shop_n_5, R.drawable.shop_n_6, R.drawable.shop_n_7,
				R.drawable.shop_n_8, R.drawable.shop_n_9 };
		int fishCount = prefs.getInt(fishCountKey, 0);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.anim_reflash_number);

		// Counts above 9999 are capped at four 9s followed by the dot, so 12345 appears as 9999
		// and a dot.
		if (fishCount > 9999) {
			digitViews[0].setVisibility(View.VISIBLE);
			digitViews[0].setBackgroundResource(digitBackgrounds[9]);
			digitViews[1].setVisibility(View.VISIBLE);
			digitViews[1].setBackgroundResource(digitBackgrounds[9]);
			digitViews[2].setVisibility(View.VISIBLE);
			digitViews[2].setBackgroundResource(digitBackgrounds[9]);
			digitViews[3].setVisibility(View.VISIBLE);
			digitViews[3].setBackgroundResource(digitBackgrounds[9]);
			digitViews[4].setVisibility(View.VISIBLE);
			digitViews[4].setBackgroundResource(R.drawable.shop_n_dot);

			for (int i = 0; i < 5; i++) {
				digitViews[i].startAnimation(anim);
			}
		} else if (fishCount > 999 && fishCount <= 9999) { // 1000~9999 자릿수 변환
			digitViews[0].setVisibility(View.VISIBLE);
			// Example: 1234 gives 1234/1000=1, 234/100=2, 34/10=3 and 4, filling slots 0 to 3.
			digitViews[0].setBackgroundResource(digitBackgrounds[fishCount / 1000]);
			digitViews[1].setVisibility(View.VISIBLE);
			digitViews[1]
					.setBackgroundResource(digitBackgrounds[(fishCount % 1000) / 100]);
			digitViews[2].setVisibility(View.VISIBLE);
			digitViews[2]
					.setBackgroundResource(digitBackgrounds[((fishCount % 1000) % 100) / 10]);
			digitViews[3].setVisibility(View.VISIBLE);
			digitViews[3]
					.setBackgroundResource(digitBackgrounds[((fishCount % 1000) % 100) % 10]);
			digitViews[4].setVisibility(View.INVISIBLE);

			for (int i = 0; i < 4; i++) {
				digitViews[i].startAnimation(anim);
			}
		} else if (fishCount > 99 && fishCount <= 999) { // 100~999 자릿수 변환
			// Smaller counts hide the leading slots and keep the digits right-aligned, ending in
			// slot 3.
			digitViews[0].setVisibility(View.INVISIBLE);
			digitViews[1].setVisibility(View.VISIBLE);
			digitViews[1].setBackgroundResource(digitBackgrounds[fishCount / 100]);
			digitViews[2].setVisibility(View.VISIBLE);
			digitViews[2]
					.setBackgroundResource(digitBackgrounds[(fishCount % 100) / 10]);
			digitViews[3].setVisibility(View.VISIBLE);
			digitViews[3]
					.setBackgroundResource(digitBackgrounds[(fishCount % 100) % 10]);
			digitViews[4].setVisibility(View.INVISIBLE);

			for (int i = 1; i < 4; i++) {
				digitViews[i].startAnimation(anim);
			}
		} else if (fishCount > 9 && fishCount <= 99) { // 10~99 자릿수 변환
			digitViews[0].setVisibility(View.INVISIBLE);
			digitViews[1].setVisibility(View.INVISIBLE);
			digitViews[2].setVisibility(View.VISIBLE);
			digitViews[2]
					.setBackgroundResource(digitBackgrounds[(fishCount % 100) / 10]);
			digitViews[3].setVisibility(View.VISIBLE);
			digitViews[3]
					.setBackgroundResource(digitBackgrounds[(fishCount % 100) % 10]);
			digitViews[4].setVisibility(View.INVISIBLE);

			for (int i = 2; i < 4; i++) {
				digitViews[i].startAnimation(anim);
			}
		} else if (fishCount >= 0 && fishCount <= 9) { // 0~9 자릿수 변환
			digitViews[0].setVisibility(View.INVISIBLE);
			digitViews[1].setVisibility(View.INVISIBLE);
			digitViews[2].setVisibility(View.INVISIBLE);
			digitViews[3].setVisibility(View.VISIBLE);
			digitViews[3].setBackgroundResource(digitBackgrounds[fishCount % 10]);
			digitViews[4].setVisibility(View.INVISIBLE);

			digitViews[3].startAnimation(anim);
		} else {
			// Only a negative stored count lands here, and it is shown as a single 0.
			digitViews[0].setVisibility(View.INVISIBLE);
			digitViews[1].setVisibility(View.INVISIBLE);
			digitViews[2].setVisibility(View.INVISIBLE);
			digitViews[3].setVisibility(View.VISIBLE);
			digitViews[3].setBackgroundResource(digitBackgrounds[0]);
			digitViews[4].setVisibility(View.INVISIBLE);

			digitViews[3].startAnimation(anim);
		}
	}

	private void syncBannerAd() {
		// Banner defaults to true when it has never been written. Both values go to
		// PlayBackupStore in one call.
		int fishCount = prefs.getInt(fishCountKey, 0);
		boolean hasBought = prefs.getBoolean("Banner", true);
		PlayBackupStore.getInstance(PororoActivityShop.this).writeBackup(fishCount, hasBought);
	}

	private final String fishCountKey = "fish_count";
	String statusMessage;

	/**
	 * Logs that a video is ready and records this in statusMessage and Analytics.
	 */
	public void a() {
		Logger.info("EASY_APP", "VIDEO READY");
		statusMessage = "VIDEO READY!";
		Analytics.logEvent("Tapjoy -> videoReady() : " + statusMessage);
	}

	/**
	 * Records the earned amount in statusMessage and Analytics only; fish_count is not changed
	 * here.
	 */
	public void a(int tapPoints) {
		statusMessage = "reawrd achieve : " + tapPoints;
		Analytics.logEvent("Tapjoy -> earnedTapPoints() : " + statusMessage);
	}

	public void a(String error) {
		Logger.info("EASY_APP", "getTapPoints error: " + error);
		statusMessage = "Unable to retrieve tap points from server.";
		Logger.error("Tapjoy", "getUpdatePointsFailed() : " + statusMessage);
	}

	/**
	 * Receives the current point total and adds any growth since the stored RewardCount to
	 * fish_count. Example: with RewardCount 40 and pointTotal 55, RewardCount becomes 55,
	 * fish_count grows by 15, statusMessage becomes "15" and message 1 goes to messageHandler.
	 */
	public void a(String currencyName, int pointTotal) {
		Logger.info("EASY_APP", "getUpdatePoints : currencyName: " + currencyName);
		Logger.info("EASY_APP", "getUpdatePoints : pointTotal: " + pointTotal);
		this.currencyName = currencyName;
		rewardPoints = pointTotal;

		// Read before the overwrite below, and every later difference is measured against it.
		// RewardCount is overwritten even when the total fell, so a drop lowers the baseline
		// without removing fish.
		int dbCount = prefs.getInt("RewardCount", 0);
		prefsEditor.putInt("RewardCount", rewardPoints);// 리워드 UI보여질 숫자를 다시 변경해줌
		prefsEditor.commit();

		if (dbCount == 0) {
			prefsEditor.putInt("RewardCount", rewardPoints);// 리워드 UI보여질 숫자를 다시 변경해줌
			prefsEditor.commit();
		}
		// 차이만큼 물고기 숫자를 변경해주어야 함.
		// 현재 점수가 더 클때만 save하도록 한다.
		if (rewardPoints > dbCount) {
			int maxFishCount = prefs.getInt(fishCountKey, 0);
			prefsEditor.putInt(fishCountKey, maxFishCount
					+ (rewardPoints - dbCount));// Rewarded Point 차이 만큼 Fish Count에
												// 더해줌
			prefsEditor.commit();

			// statusMessage now holds the gained amount for the handler to use with message 1.
			statusMessage = "" + (rewardPoints - dbCount);
			messageHandler.sendEmptyMessage(1);

		}
		// Buckets the difference for Analytics. A negative difference matches no bucket and logs
		// nothing.
		if (rewardPoints - dbCount >= 0 && rewardPoints - dbCount < 30) {
			Analytics.logEvent("Tapjoy -> getUpdatePoints() " + currencyName
					+ " : 0 ~ 29");
		} else if (rewardPoints - dbCount >= 30 && rewardPoints - dbCount < 60) {
			Analytics.logEvent("Tapjoy -> getUpdatePoints() " + currencyName
					+ " : 30 ~ 59");
		} else if (rewardPoints - dbCount >= 60 && rewardPoints - dbCount < 100) {
			Analytics.logEvent("Tapjoy -> getUpdatePoints() " + currencyName
					+ " : 60 ~ 99");
		} else if (rewardPoints - dbCount >= 100 && rewardPoints - dbCount < 150) {
			Analytics.logEvent("Tapjoy -> getUpdatePoints() " + currencyName
					+ " : 100 ~ 149");
		} else if (rewardPoints - dbCount >= 150 && rewardPoints - dbCount < 200) {
			Analytics.logEvent("Tapjoy -> getUpdatePoints() " + currencyName
					+ " : 150 ~ 199");
		} else if (rewardPoints - dbCount >= 200) {
			Analytics.logEvent("Tapjoy -> getUpdatePoints() " + currencyName
					+ " : 200이상");
		}

		// Called with the count read before this update, not with the new total.
		com.tapjoy.f.a().a(dbCount, this);
	}

	public void b() {
		Logger.info("EASY_APP", "VIDEO COMPLETE");
		Analytics.logEvent("Tapjoy -> videoComplete()");
	}

	/**
	 * Codes other than 1 to 3 keep the previous statusMessage, which is then logged as it is.
	 */
	public void b(int errorCode) {
		Logger.info("EASY_APP", "VIDEO ERROR: " + errorCode);
		switch (errorCode) {
		case 1:
			statusMessage = "VIDEO ERROR: No SD card or external media storage mounted on device";
			break;

		case 2:
			statusMessage = "VIDEO ERROR: Network error on init videos";
			break;

		case 3:
			statusMessage = "VIDEO ERROR: Error playing video";
			break;

		default:
			break;
		}
		Logger.error("Tapjoy", "videoError() : " + statusMessage);
	}

	public void b(String error) {
		Logger.info("EASY_APP", "spendTapPoints error: " + error);
		statusMessage = "Spend Tap Points: " + error;
		Logger.error("Tapjoy", "getSpendPointsResponseFailed() : " + statusMessage);
	}

	/**
	 * Stores the reported balance as RewardCount, the baseline that the point-total callback
	 * compares against.
	 */
	public void b(String currency, int balance) {
		prefsEditor.putInt("RewardCount", balance);
		prefsEditor.commit();
	}

	/**
	 * Adds a fade transition to every close of the shop.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	public void getDisplayAdResponse(View view) {
		Analytics.logEvent("Tapjoy -> getDisplayAdResponse()");
	}

	/**
	 * Hardware back is ignored, so btn_close is the way out.
	 */
	@Override
	public void onBackPressed() {

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_close:
			navigator.playBtn1();
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Opened before anything else, because the callbacks and updateFishCountDisplay all go
		// through prefs and prefsEditor.
		prefs = getSharedPreferences("UserData", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		navigator = SoundManager.getInstance(getApplicationContext());

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		com.tapjoy.t.a(true);
		com.tapjoy.f.a(getApplicationContext(), "YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");
		// Registers this activity under two of its listener types. The third, as com.tapjoy.u, is
		// added in onResume.
		com.tapjoy.f.a().a((com.tapjoy.ac) this);
		com.tapjoy.f.a().a((com.tapjoy.m) this);

		// loadingLayout comes from this layout, so the layout must be set before the lookup.
		setContentView(R.layout.loading);

		loadingLayout = (FrameLayout) findViewById(R.id.loading);
		// The observer gets messageHandler, so its results come back as messages to ShopHandler.
		billingObserver = new ShopBillingListener(this, messageHandler);
		billingService = new BillingService();
		billingService.a(this);

		com.android.billing.n.a(billingObserver);
		billingSupported = billingService.a();

		ShopSetupThread setupThread = new ShopSetupThread(PororoActivityShop.this);
		setupThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		billingService.c();
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause so the backup reflects any fish gained on this screen.
		syncBannerAd();
		super.onPause();

	}

	@Override
	protected void onResume() {

		Analytics.logEvent("Pororo_Shop_Page");
		// Runs on every resume, so each return to the screen registers this listener again.
		com.tapjoy.f.a().a((com.tapjoy.u) this);

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hands the observer to n.a on each start, and onStop passes it to n.b, so the two calls
		// bracket every visible period. onCreate has already made the same n.a call, so the first
		// start repeats it.
		com.android.billing.n.a(billingObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.android.billing.n.b(billingObserver);
	}
}
