/*
 * Runs the habit screen, whose fish count lives under "fish_count" in the private "UserData"
 * preferences. onCreate shows a loading layout and hands this activity to HabitInflateThread. A
 * habit tap with enough fish takes the fee, redraws the count and animates animatedIcon, passing
 * the button id to HabitViewAnimationListener. With too few fish it opens the alert.
 * completeHabitAfterAnimation plays the habit's voice and posts HabitPlayStarter on handler. Every
 * pause backs up the fish count and the "Banner" flag through PlayBackupStore.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.misadex.core.AdContainer;
import com.misadex.core.BannerActivity;
import com.teldavio.utils.Logger;
import com.teldavio.utils.SoundManager;

/**
 * Habit screen with eight habit buttons. Playing a habit costs 5 fish unless the count is above
 * 9999; the habit's voice is heard, then the habit video starts.
 */
public class PororoActivityHabit extends BannerActivity implements View.OnClickListener
{
	SoundManager soundManager;
	SharedPreferences userData;
	/**
	 * One editor is kept for every write, and commit is called after each put.
	 */
	SharedPreferences.Editor userDataEditor;
	FrameLayout loadingFrame;
	ViewGroup contentRoot;
	ImageView titleImage;
	LinearLayout container;
	/**
	 * Digit slots: 0 to 3 hold thousands down to ones, and slot 4 holds the dot shown above 9999.
	 */
	ImageView[] numberViews = new ImageView[5];
	ImageView animatedIcon;
	/**
	 * Stays null until it is set outside this class's shown methods. onResume clears it after the
	 * one refresh.
	 */
	AdContainer adBanner = null;

	/**
	 * Screen width in pixels, set by HabitInflateThread.
	 */
	int screenWidth;
	/**
	 * When true, onResume shows the title again and redraws the fish count on return.
	 */
	boolean needsRefresh = false;

	View.OnClickListener firstHabitListener = new FirstHabitClickListener(this);
	Handler handler = new HabitMessageHandler(this);

	private final String fishCountKey = "fish_count";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.info("PororoActivityHabit", "onCreate()");

		// Holds fish_count, Banner and ultimate_fish, all read with defaults when absent.
		userData = getSharedPreferences("UserData", MODE_PRIVATE);
		userDataEditor = userData.edit();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		soundManager = SoundManager.getInstance(this.getApplicationContext());

		setContentView(R.layout.loading);
		loadingFrame = (FrameLayout)findViewById(R.id.loading);
		new HabitInflateThread(this).start();
	}

	@Override
	protected void onPause()
	{
		// Uses the same defaults as the rest of the class: 0 fish and Banner true.
		int fish = userData.getInt(fishCountKey, 0);
		boolean banner = userData.getBoolean("Banner", true);
		// Written on every pause, including when the shop or alert opens, so the last committed
		// count is backed up before leaving.
		PlayBackupStore.getInstance(PororoActivityHabit.this).writeBackup(fish, banner);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Set on every resume, so it names this screen again after returning from the shop or
		// alert.
		PororoPlayer.screenNumber = 1;
		if ( needsRefresh )
		{
			// This relies on container having been set by the time needsRefresh is true.
			container.setVisibility(View.VISIBLE);
			refreshFishCount();
		}

		// Once "Banner" is false the ad is refreshed a single time and adBanner is dropped.
		if ( adBanner != null && !userData.getBoolean("Banner", true) )
		{
			refreshAd();
			adBanner = null;
		}

		// contentRoot is null until the screen is built, so the check is skipped while loading.
		// After that, the shop button is hidden once ultimate_fish is true.
		if ( contentRoot != null && userData.getBoolean("ultimate_fish", false) )
		{
			contentRoot.findViewById(R.id.btn_shop).setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * The back key is ignored. Leaving this screen goes through btn_back only.
	 */
	@Override
	public void onBackPressed()
	{

	}

	public void onClick(View v)
	{
		Intent intent;
		switch ( v.getId() )
		{
		case R.id.btn_shop:
			soundManager.playBtn1();
			intent = new Intent(this, PororoActivityShop.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.btn_back:
			// The main activity reads this result code after this screen finishes.
			PororoActivityMain.lastResultCode = -1;
			soundManager.playBtn1();
			finish();
			break;
		default:
			// One of the eight habit buttons.
			soundManager.playBtn2();
			int fish = userData.getInt(fishCountKey, 0);
			// Example: 10000 fish plays for free and skips the icon animation. 9999 fish costs 5
			// and leaves 9994. 4 fish goes to the alert.
			if ( fish > 9999 )
			{
				completeHabitAfterAnimation(v.getId());
			}
			else if ( fish >= 5 )
			{
				// commit writes synchronously, and refreshFishCount then reads the new value back
				// from userData.
				userDataEditor.putInt(fishCountKey, fish - 5);
				userDataEditor.commit();
				refreshFishCount();

				animatedIcon.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim);
				// The listener receives the icon and the pressed button's id, so it knows which
				// habit was chosen.
				animation.setAnimationListener(new HabitViewAnimationListener(this, animatedIcon, v.getId()));
				animatedIcon.startAnimation(animation);
			}
			else
			{
				// AlertHandler opens the shop 2 seconds later for mode 3.
				intent = new Intent(this, PororoActivityAlert.class);
				intent.putExtra("mode", 3);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		}
	}

	/**
	 * Plays the voice of the habit whose button id is given, then starts its video 1.5 seconds
	 * later.
	 */
	final void completeHabitAfterAnimation(int id)
	{
		// An id outside the eight cases plays no voice, but HabitPlayStarter is still posted with
		// it.
		switch ( id )
		{
		case R.id.btn_getup:
			soundManager.playGetUp();
			break;
		case R.id.btn_brushyourteeth:
			soundManager.playBrushTeeth();
			break;
		case R.id.btn_cleanup:
			soundManager.playCleanUp();
			break;
		case R.id.btn_gopotty:
			soundManager.playGoPotty();
			break;
		case R.id.btn_takeashower:
			soundManager.playTakeShower();
			break;
		case R.id.btn_eatit:
			soundManager.playEatIt();
			break;
		case R.id.btn_washup:
			soundManager.playWashUp();
			break;
		case R.id.btn_gotosleep:
			soundManager.playGotoSleep();
			break;
		}
		// The 1500 ms is counted from when the voice starts. The starter receives the same id.
		handler.postDelayed(new HabitPlayStarter(this, id), 1500);
	}

	/**
	 * 700 ms fade-in of the content; HabitAnimationListener detaches it when it ends.
	 */
	final void showContentRoot(View v)
	{
		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setInterpolator(new DecelerateInterpolator());
		alpha.setDuration(700);
		// Unlike fadeIn, this attaches HabitAnimationListener, so the end of the fade is observed.
		alpha.setAnimationListener(new HabitAnimationListener(this));
		v.startAnimation(alpha);
	}

	/**
	 * 700 ms fade from transparent to opaque.
	 */
	final void fadeIn(View v)
	{
		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setInterpolator(new DecelerateInterpolator());
		alpha.setDuration(700);
		v.startAnimation(alpha);
	}

	/**
	 * Shows the fish count with number images. Leading zeros are hidden; counts above 9999 show
	 * as 9999 and a dot, and a negative count as 0.
	 */
	final void refreshFishCount()
	{
		int[] resnumbers = {R.drawable.n_0, R.drawable.n_1, R.drawable.n_2, R.drawable.n_3, R.drawable.n_4,
				R.drawable.n_5, R.drawable.n_6, R.drawable.n_7, R.drawable.n_8, R.drawable.n_9};

		int fish = userData.getInt(fishCountKey, 0);
		// One Animation instance is shared by every digit view that is redrawn.
		Animation anim_refresh_number = AnimationUtils.loadAnimation(this, R.anim.anim_reflash_number);

		if ( fish > 9999 )
		{
			for ( int i = 0; i < 4; i++ )
			{
				// Every one of the four slots is set to 9.
				numberViews[i].setBackgroundResource(resnumbers[9]);
			}
			numberViews[4].setBackgroundResource(R.drawable.n_dot);
			for ( int i = 0; i < 5; i++ )
			{
				numberViews[i].setVisibility(View.VISIBLE);
				numberViews[i].startAnimation(anim_refresh_number);
			}
			return;
		}

		if ( fish < 0 )
		{
			fish = 0;
		}
		// Trace for 305: at 1000 the slot is hidden (305 < 1000). At 100 it shows 3. At 10 it
		// shows (305/10)%10 = 0, because 305 ≥ 10 keeps the zero in the middle. At 1 it shows 5.
		int divisor = 1000;
		for ( int i = 0; i < 4; i++, divisor /= 10 )
		{
			// The ones slot is always shown.
			if ( fish >= divisor || i == 3 )
			{
				numberViews[i].setVisibility(View.VISIBLE);
				numberViews[i].setBackgroundResource(resnumbers[(fish / divisor) % 10]);
				numberViews[i].startAnimation(anim_refresh_number);
			}
			else
			{
				numberViews[i].setVisibility(View.INVISIBLE);
			}
		}
		// The dot only appears in the branch for counts above 9999.
		numberViews[4].setVisibility(View.INVISIBLE);
	}
}
