/*
 * Runs the song menu, where stored fish are spent to unlock the opening or ending video. onCreate
 * shows a loading layout and starts SongSetupThread. Helper classes built with this activity
 * (SongSetupHandler and several animation and click listeners) work on its fields. The fish count
 * lives in the UserData preferences under fish_count and is backed up with the Banner flag on
 * every pause. Any click through onClick sets inputLocked, and dispatchTouchEvent then swallows
 * every touch until onResume clears the flag.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.misadex.core.AdContainer;
import com.misadex.core.BannerActivity;
import com.analytics.agent.Analytics;
import com.teldavio.utils.Logger;
import com.teldavio.utils.SoundManager;

public class PororoActivitySong extends BannerActivity implements View.OnClickListener {

    /**
     * Set by onClick and cleared only by onResume. While it is true, dispatchTouchEvent consumes
     * every touch.
     */
    private boolean inputLocked = false;

    /**
     * Digit slots: indexes 0–3 hold thousands to ones, and index 4 holds the dot shown past 9999.
     */
    ImageView[] fishCountViews = new ImageView[5];
    SoundManager soundManager;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    ViewGroup rootView;
    ImageView openingButton;
    ImageView endingButton;
    ImageView fishMinusView;
    FrameLayout overlay;

    /**
     * Scales the button animations. shakeView moves by screenSize/20 and bounceView by
     * screenSize/14; for example, 700 gives 35 and 50.
     */
    int screenSize;

    final private String fishCountKey = "fish_count";
    View.OnClickListener firstSongListener = new FirstSongClickListener(this);
    /**
     * When true, onResume hides the overlay and redraws the fish count from preferences.
     */
    boolean needsRefresh = false;
    Handler handler = new SongSetupHandler(this);
    /**
     * Dropped to null by onResume after refreshAd, once the Banner preference reads false.
     */
    protected AdContainer adview = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("PororoActivitySong", "onCreate()");

        // Build.VERSION.SDK is the API level as a string. At level 10 or below, the main
        // activity's surface callback is detached from its shared holder.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            PororoActivityMain.mainSurfaceHolder.removeCallback(PororoActivityMain.mainSurfaceCallback);
        }

        preferences = getSharedPreferences("UserData", MODE_PRIVATE);
        // One editor is kept for the activity's life, and redeem writes through it with commit.
        preferencesEditor = preferences.edit();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundManager = SoundManager.getInstance(this.getApplicationContext());

        this.setContentView(R.layout.loading);
        // Setup continues on SongSetupThread, so onCreate returns with only the loading layout
        // set.
        new SongSetupThread(this).start();
    }



    @Override
    protected void onPause() {
        // The fish count and the Banner flag (defaulting to 0 and true) are written to
        // PlayBackupStore before the pause completes.
        int fish = preferences.getInt(fishCountKey, 0);
        boolean banner = preferences.getBoolean("Banner", true);
        PlayBackupStore.getInstance(PororoActivitySong.this).writeBackup(fish, banner);
        super.onPause();
    }

    @Override
    protected void onResume() {
        PororoPlayer.screenNumber = 1;
        inputLocked = false;
        // Hides the overlay that redeem can make visible and redraws the count, so a change made
        // while away shows on return.
        if (needsRefresh) {
            overlay.setVisibility(View.INVISIBLE);
            refreshFishDisplay();
        }

        if (adview != null && !preferences.getBoolean("Banner", true)) {
            refreshAd();
            adview = null;
        }

        // rootView is null until setup has built the screen. After that, the shop button is hidden
        // once ultimate_fish is stored as true, and nothing here shows it again.
        if (rootView != null) {
            View shop = rootView.findViewById(R.id.btn_shop);
            if (preferences.getBoolean("ultimate_fish", false)) {
                shop.setVisibility(View.INVISIBLE);
            }
        }

        Analytics.logEvent("Pororo_Opening/Ending_Page");
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Empty, so the back key does nothing; leaving goes through btn_back in onClick.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // The lock is set before the switch, so any click, even one with no matching case, blocks
        // touches until onResume.
        inputLocked = true;
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_shop:
                soundManager.playBtn1();
                intent = new Intent(this, PororoActivityShop.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_back:
                PororoActivityMain.lastResultCode = -1;
                soundManager.playBtn1();
                finish();
                break;

            // Ids 0 and 1 are plain integers, not resources. A click from a view with one of these
            // ids shakes the opening or ending button respectively.
            case 0:
                shakeView(openingButton);
                break;
            case 1:
                shakeView(endingButton);
                break;
        }
    }

    /**
     * Type 0 picks the opening video and any other value the ending one. With under 5 fish, the
     * mode 3 alert opens. With 5 to 9999 fish, 5 are spent and SongMediaLaunchListener acts once
     * the minus animation ends. Above 9999, the video starts at once without spending. Example: 12
     * fish leaves 7 stored, and 7 is shown.
     */
    void redeem(int type) {
        int fish = preferences.getInt(fishCountKey, 0);
        if (fish >= 5) {
            if (fish > 9999) {
                // The overlay stays visible while the video screen is up; onResume hides it when
                // needsRefresh is set.
                overlay.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, PororoActivitySongPlay.class);
                if (type == 0) {
                    // The raw resource id goes in the media extra, which PororoActivitySongPlay
                    // reads to choose its video.
                    intent.putExtra("media", R.raw.opening);
                    PororoActivitySong.this.startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    Analytics.logEvent("Pororo_Opening/Ending_Page_Button_Opening");
                } else {
                    intent.putExtra("media", R.raw.ending);
                    PororoActivitySong.this.startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    Analytics.logEvent("Pororo_Opening/Ending_Page_Button_Ending");
                }
            } else {
                // Spends 5 fish and commits before the minus animation. The listener then
                // launches the media for this type.
                preferencesEditor.putInt(fishCountKey, fish - 5);
                preferencesEditor.commit();
                refreshFishDisplay();
                fishMinusView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(PororoActivitySong.this, R.anim.anim);
                animation.setAnimationListener(new SongMediaLaunchListener(PororoActivitySong.this, fishMinusView, type));
                fishMinusView.startAnimation(animation);
            }
        } else {
            // With fewer than 5 fish, the alert opens in mode 3, and AlertHandler sends that on to
            // the shop after two seconds.
            Intent intent = new Intent(this,
                    PororoActivityAlert.class);
            intent.putExtra("mode", 3);
            PororoActivitySong.this.startActivity(intent);
            PororoActivitySong.this.overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }


    /**
     * Moves v down by screenSize/20 over 250 ms, then from 300 ms moves it up by the same
     * distance, so the net offset is zero. fillAfter keeps the final transform, and
     * SongButtonAnimListener receives the callbacks. Example: screenSize 600 moves 30 px down and
     * back.
     */
    void shakeView(final View v) {
        float distance = screenSize / 20f;
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);
        Animation dropAnim = new TranslateAnimation(0, 0, 0, distance);
        dropAnim.setDuration(250);
        Animation returnAnim = new TranslateAnimation(0, 0, 0, -distance);
        returnAnim.setStartOffset(300);
        returnAnim.setDuration(250);
        animationSet.addAnimation(dropAnim);
        animationSet.addAnimation(returnAnim);

        animationSet.setAnimationListener(new SongButtonAnimListener(this, v));

        v.startAnimation(animationSet);
    }


    // Shows the fish count with number images; counts above 9999 show as 9999 and a dot
    final void refreshFishDisplay() {
        // Entry n is the drawable for digit n, so each computed digit indexes it directly.
        int[] resnumbers = {R.drawable.n_0, R.drawable.n_1, R.drawable.n_2, R.drawable.n_3, R.drawable.n_4,
                R.drawable.n_5, R.drawable.n_6, R.drawable.n_7, R.drawable.n_8, R.drawable.n_9};

        int fish = preferences.getInt(fishCountKey, 0);

        // A single animation instance is started on every visible digit, so they animate together.
        Animation anim_refresh_number = AnimationUtils.loadAnimation(this, R.anim.anim_reflash_number);
        if(fish > 9999){
            fishCountViews[0].setVisibility(View.VISIBLE);
            fishCountViews[0].setBackgroundResource(resnumbers[9]);
            fishCountViews[1].setVisibility(View.VISIBLE);
            fishCountViews[1].setBackgroundResource(resnumbers[9]);
            fishCountViews[2].setVisibility(View.VISIBLE);
            fishCountViews[2].setBackgroundResource(resnumbers[9]);
            fishCountViews[3].setVisibility(View.VISIBLE);
            fishCountViews[3].setBackgroundResource(resnumbers[9]);
            fishCountViews[4].setVisibility(View.VISIBLE);
            fishCountViews[4].setBackgroundResource(R.drawable.n_dot);

            for(int i=0; i<5; i++ ){
                fishCountViews[i].startAnimation(anim_refresh_number);
            }
        }
        else if ((fish>999)&&(fish<=9999)) {
            fishCountViews[0].setVisibility(View.VISIBLE);
            fishCountViews[0].setBackgroundResource(resnumbers[fish / 1000]);
            int temp = fish % 1000;
            fishCountViews[1].setVisibility(View.VISIBLE);
            fishCountViews[1].setBackgroundResource(resnumbers[temp / 100]);
            temp = temp % 100;
            fishCountViews[2].setVisibility(View.VISIBLE);
            fishCountViews[2].setBackgroundResource(resnumbers[temp / 10]);
            temp = temp % 10;
            fishCountViews[3].setVisibility(View.VISIBLE);
            fishCountViews[3].setBackgroundResource(resnumbers[temp]);
            fishCountViews[4].setVisibility(View.INVISIBLE);
            for(int i=0; i<4; i++ ){
                fishCountViews[i].startAnimation(anim_refresh_number);
            }
        } else if ((fish>99)&&(fish<=999)){
            fishCountViews[0].setVisibility(View.INVISIBLE);
            fishCountViews[1].setVisibility(View.VISIBLE);

            fishCountViews[1].setBackgroundResource(resnumbers[fish / 100]);
            int temp = fish%100;
            fishCountViews[2].setVisibility(View.VISIBLE);
            fishCountViews[2].setBackgroundResource(resnumbers[temp / 10]);
            temp = temp%10;
            fishCountViews[3].setVisibility(View.VISIBLE);
            fishCountViews[3].setBackgroundResource(resnumbers[temp]);
            fishCountViews[4].setVisibility(View.INVISIBLE);

            for(int i=1; i<4; i++ ){
                fishCountViews[i].startAnimation(anim_refresh_number);
            }
        }else if((fish>9)&&(fish<=99)){
            fishCountViews[0].setVisibility(View.INVISIBLE);
            fishCountViews[1].setVisibility(View.INVISIBLE);
            int temp = fish%100;
            fishCountViews[2].setVisibility(View.VISIBLE);
            fishCountViews[2].setBackgroundResource(resnumbers[temp / 10]);
            temp = temp%10;
            fishCountViews[3].setVisibility(View.VISIBLE);
            fishCountViews[3].setBackgroundResource(resnumbers[temp]);
            fishCountViews[4].setVisibility(View.INVISIBLE);

            for(int i=2; i<4; i++ ){
                fishCountViews[i].startAnimation(anim_refresh_number);
            }
        }else if((fish>=0)&&(fish<=9)){
            fishCountViews[0].setVisibility(View.INVISIBLE);
            fishCountViews[1].setVisibility(View.INVISIBLE);
            fishCountViews[2].setVisibility(View.INVISIBLE);
            int temp = fish%10;
            fishCountViews[3].setVisibility(View.VISIBLE);
            fishCountViews[3].setBackgroundResource(resnumbers[temp]);
            fishCountViews[4].setVisibility(View.INVISIBLE);
            fishCountViews[3].startAnimation(anim_refresh_number);
        }else{
            fishCountViews[0].setVisibility(View.INVISIBLE);
            fishCountViews[1].setVisibility(View.INVISIBLE);
            fishCountViews[2].setVisibility(View.INVISIBLE);
            fishCountViews[3].setVisibility(View.VISIBLE);
            fishCountViews[3].setBackgroundResource(resnumbers[0]);
            fishCountViews[4].setVisibility(View.INVISIBLE);
            fishCountViews[3].startAnimation(anim_refresh_number);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event handled, so no view receives it while locked.
        if (inputLocked) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Same shape as shakeView, but the distance is screenSize/14 and AlertLaunchListener receives
     * the callbacks. Example: screenSize 700 moves 50 px down and back.
     */
    final void bounceView(final View v) {
        float distance = screenSize / 14f;
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);
        Animation dropAnim = new TranslateAnimation(0, 0, 0, distance);
        dropAnim.setDuration(250);
        Animation returnAnim = new TranslateAnimation(0, 0, 0, -distance);
        returnAnim.setStartOffset(300);
        returnAnim.setDuration(250);
        animationSet.addAnimation(dropAnim);
        animationSet.addAnimation(returnAnim);

        animationSet.setAnimationListener(new AlertLaunchListener(this, v));

        v.startAnimation(animationSet);
    }

    /**
     * Fades v from transparent to opaque over 700 ms and holds the end state. SongFadeListener
     * receives the callbacks.
     */
    final void fadeIn(View v) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setFillAfter(true);
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(700);
        animationSet.setAnimationListener(new SongFadeListener(this));
        animationSet.addAnimation(alpha);
        v.startAnimation(animationSet);
    }

}
