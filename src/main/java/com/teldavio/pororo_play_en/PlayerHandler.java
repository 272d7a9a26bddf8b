/*
 * Runs the player's mode changes on the handler's thread. Message 100 continues the idle loop
 * through playNormalMode, and 10 plays the next phone segment. Messages 0 and 1 switch to the
 * listening and talking clips, and 2 ends talking and returns to the blink clip with listening
 * restarted. Each mode change first deactivates the timer, drops any pending 100 and pauses
 * playback, so only the new clip's end point can fire. requestListeningMode and requestTalkingMode
 * post 0 and 1, and AudioRecorder is built with this handler.
 */
package com.teldavio.pororo_play_en;

import android.os.Handler;
import android.os.Message;

import com.teldavio.utils.Logger;

class PlayerHandler extends Handler
{
	final PororoPlayer player;

	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
			// PointOverListenerImpl posts this 3 s after a phone segment ends.
			case 10:
			{
				player.playCallMode();
				break;
			}

			// PointOverListenerImpl posts this 3 s after an ordinary clip ends.
			case 100:
			{
				player.playNormalMode();
				break;
			}

			case 0:
			{
				try
				{
					player.playbackTimer.deactivate();
					player.handler.removeMessages(100);
					player.mediaPlayer.pause();
					
					Logger.debug("PororoPlayer", "playListeningMode()");
					
					// skiing, call change B and hiding are not interrupted
					if(player.currentMode == 5 || player.currentMode == 6 || player.currentMode == 4)
						return;
					
					// The return above for modes 4–6 also skips super.handleMessage; in other
					// modes the counters restart with a new randomNumber of 4–6.
					player.resetCounters();
					
					player.currentMode = 3;
					
					player.setPlay(player.sequenceProvider.getListening());
				}
				catch (IllegalStateException e) { }
				break;
			}

			case 1:
			{
				try
				{
					player.playbackTimer.deactivate();
					player.handler.removeMessages(100);
					
					player.mediaPlayer.pause();
					
					Logger.debug("PororoPlayer", "playTalkingMode()");
					
					// skiing, call change B and hiding are not interrupted
					if (player.currentMode == 5 || player.currentMode == 6
							|| player.currentMode == 4)
						return;
						
					player.resetCounters();
					
					// Recording stops while the talking clip plays.
					if (player.audioRecorder != null)
						player.audioRecorder.stopRecording();
					
					player.currentMode = 2;

					player.setPlay(player.sequenceProvider.getTalking());
				}
				catch (IllegalStateException e) { }
				break;
			}

			case 2:
			{
				try
				{
					Logger.error("PororoPlayer", "\ub9d0\ud558\uae30 \ub05d ..");
					
					player.playbackTimer.deactivate();
					player.handler.removeMessages(100);
					
					player.mediaPlayer.pause();
					player.resetCounters();
					
					if (player.audioRecorder != null)
						player.audioRecorder.stopRecording();
					
					if (player.count < player.randomNumber)
					{
						player.count++;
						player.currentMode = 0;
						player.setPlay(player.sequenceProvider.getBlink());
						
						// Listening resumes together with the blink clip.
						if (player.audioRecorder != null)
							player.audioRecorder.startListening();
					}
					else
					{
						int prevRandom = player.randomNumber;
						player.count = 0;
						player.randomNumber = player.random.nextInt(3) + 4;
						
						player.totalCount++;
						
						if (player.audioRecorder != null)
							player.audioRecorder.stopRecording();
							
						if (player.totalCount > 5)
						{
							player.totalCount = 0;
							player.currentMode = 4;
							player.setPlay(player.sequenceProvider.getHiding());
						}
						else if (prevRandom % 3 == 0)
						{
							player.currentMode = 0;
							player.setPlay(player.sequenceProvider.getCurious());
						}
						else
						{
							player.currentMode = 0;
							player.setPlay(player.sequenceProvider.getBasic());
						}
					}
				}
				catch (IllegalStateException e) { }
				break;
			}

			default:
				break;
		}
		
		super.handleMessage(message);
	}

	PlayerHandler(PororoPlayer pororoplayer)
	{
		super();
		player = pororoplayer;
	}
}
