/*
 * Drives the main screen by message code. Codes 10, 11 and 12 form a timed splash sequence that
 * ends by opening an alert activity and checking the network. Code 102 sets up the game player on
 * the surface view. The remaining codes toggle the back and info buttons, reset lastResultCode or
 * hide the loading overlay. Codes 11, 12 and 102 are posted back to activity.mainHandler with
 * delays, so the sequence goes on only while those messages stay queued.
 */
package com.teldavio.pororo_play_en;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

class MainMessageHandler extends Handler
{
	final PororoActivityMain activity;

	MainMessageHandler(PororoActivityMain context)
	{
		this.activity = context;
	}

	public void handleMessage(Message msg) 
	{
		switch( msg.what )
		{
		case 1:
			// Acts only while backButton is hidden, so a repeated message 1 decrements the fish
			// count once, until message 0 hides the button again.
			if ( activity.backButton.getVisibility() == View.INVISIBLE )
			{
				activity.backButton.setVisibility(View.VISIBLE);
				activity.infoButton.setVisibility(View.INVISIBLE);
				activity.decrementFishCount();
			}
			break;
		case 0:
			activity.inputLocked = false;
			activity.backButton.setVisibility(View.INVISIBLE);
			activity.infoButton.setVisibility(View.VISIBLE);
			if ( activity.bannerAd != null )
			{
				activity.bannerAd.setVisibility(View.VISIBLE);
			}
			break;
		case 10:
			// An IllegalStateException from these view calls is swallowed, so the download check
			// below still runs.
			try
			{
				activity.splashWhaleLayout.setVisibility(View.VISIBLE);
				activity.splashPororoLayout.setVisibility(View.INVISIBLE);
				activity.rootFrame.invalidate();
			}
			catch ( IllegalStateException ignore)
			{
			}

			// The sequence advances only once content has been downloaded; otherwise it stops with
			// splashWhaleLayout showing.
			if ( PororoActivityMain.contentDownloaded )
			{
				activity.mainHandler.sendEmptyMessageDelayed(11, 1500);
			}

			break;
		case 11:

			if ( PororoActivityMain.contentDownloaded )
			{
				if ( PororoActivityMain.contentDownloaded )
				{
					activity.splashWhaleLayout.setVisibility(View.INVISIBLE);
					activity.splashPororoLayout.setVisibility(View.VISIBLE);
					activity.rootFrame.invalidate();
				}

				activity.soundManager.playPororoSpeak();


				// Message 12 ends the splash 1.5 s later, and message 102 creates the player 0.5 s
				// before that.
				activity.mainHandler.sendEmptyMessageDelayed(12, 1500);
				activity.mainHandler.sendEmptyMessageDelayed(102, 1000);

				PororoActivityMain.splashShowing = false;

			}
			break;
		case 12:
			activity.splashWhaleLayout.setVisibility(View.INVISIBLE);
			activity.splashPororoLayout.setVisibility(View.INVISIBLE);
			Intent alert = new Intent(activity, PororoActivityAlert.class);

			// At most one alert opens, chosen in order: fallbackGranted gives mode 4, then
			// dailyRewardReady gives mode 5, then fishGainedToday gives mode 6.
			if ( activity.fallbackGranted )
			{
				alert.putExtra("mode", 4);
				activity.startActivity(alert);
				
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			else if ( activity.dailyRewardReady )
			{
				alert.putExtra("mode", 5);
				activity.startActivity(alert);
				
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			else if ( activity.fishGainedToday )
			{
				alert.putExtra("mode", 6);
				activity.startActivity(alert);
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}

			// When no network is found and the stored Banner flag is true or missing, a
			// non-cancelable dialog offers cancel, which finishes the activity, or ok, which opens
			// wireless settings and finishes.
			if ( !activity.isNetworkAvailable() )
			{
				if ( activity.prefs.getBoolean("Banner", true) )
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("인터넷");
					builder.setMessage("인터넷 연결을 확인해 주세요~!!");
					builder.setIcon(R.drawable.pororo_96);
					builder.setCancelable(false);
					builder.setNegativeButton(R.string.cancel, new FinishDialogListener(this));
					builder.setPositiveButton(R.string.ok, new WirelessSettingsListener(this));
					builder.show();
				}
			}

			activity.inputLocked = false;
			break;
		case 100:
			PororoActivityMain.lastResultCode = -1;
			break;
		case 101:
			// The overlay is hidden only on SDK versions up to GINGERBREAD_MR1.
			if ( activity.sdkVersion <= Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				if ( activity.loadingOverlay.getVisibility() == View.VISIBLE )
				{
					activity.loadingOverlay.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case 102:
			PororoActivityMain.mainSurfaceHolder = activity.surfaceView.getHolder();
			PororoActivityMain.mainSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			PororoActivityMain.mainSurfaceHolder.addCallback(activity);

			// screenNumber is reset before the player is built on the shared static surface
			// holder.
			PororoPlayer.screenNumber = 0;
			activity.gamePlayer = new PororoPlayer(activity, PororoActivityMain.mainSurfaceHolder, activity.mainHandler);

			activity.gamePlayer.setSequenceProvider(activity.playData);

			activity.updateFishDigits();

		}

		super.handleMessage(msg);
	}
}
