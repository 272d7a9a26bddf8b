/*
 * Runs on the PlaybackTimer thread when a clip ends. It pauses playback, disarms the timer and
 * chooses the follow-up by currentMode, mostly by posting messages to PlayerHandler. Ordinary
 * clips schedule message 100 three seconds later, which drives playNormalMode.
 */
package com.teldavio.pororo_play_en;

import android.app.Activity;
import android.content.Intent;

import com.teldavio.utils.Logger;

class PointOverListenerImpl implements PointOverListener
{
	final PororoPlayer player;
	
	@Override
	public void onPointOver()
	{
		Logger.info("PororoPlayer", "listener -> toPointOver() : " + player.currentMode);
		
		try
		{
			if (player.released)
				return;
			
			player.handler.removeMessages(100);
			player.playbackTimer.deactivate();
			player.mediaPlayer.pause();
			
			switch (player.currentMode)
			{
			case 6: // call change B
			{
				// Phone segments 0 and 1 each queue the next segment after 3 s. After segment 2
				// the index resets to -1 and call change B plays.
				if (player.sequenceIndex < 2)
				{
					player.handler.sendEmptyMessageDelayed(10, 3000);
				}
				else
				{
					player.sequenceIndex = -1;
					player.uiHandler.sendEmptyMessage(0);
					player.playCallChangeBMode();
				}
				
				return;
			}
			case 7: // call change A
			{
				((Activity) player.context).startActivity(new Intent(player.context, PororoActivityCall.class));
				((Activity) player.context).overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
				return;
			}
			case 3: // listening
			{
				// Listening and talking clips replay until a handler message changes the mode.
				player.requestListeningMode();
				return;
			}
			case 2: // talking
			{
				player.requestTalkingMode();
				return;
			}
			case 1: // touch reaction
			{
				if (player.audioRecorder != null)
					player.audioRecorder.startListening();
				break;
			}
			case 0: // normal
				break;
			default:
			{
				player.resetCounters();
			}
				
			}

			player.handler.sendEmptyMessageDelayed(100, 3000);
		}
		catch (IllegalStateException e)
		{
			Logger.error("PororoPlayer", "listener : " + e.getMessage());
		}

	}
	
	PointOverListenerImpl(PororoPlayer pororoplayer)
	{
		super();
		player = pororoplayer;
	}
}
