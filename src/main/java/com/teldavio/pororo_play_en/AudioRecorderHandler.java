/*
 * Ignores the message content: every message ends saving on the current record thread, then sends
 * message 1 to the UI handler, then starts playback, in that order.
 */
package com.teldavio.pororo_play_en;

import android.os.Handler;
import android.os.Message;

class AudioRecorderHandler extends Handler
{
	final AudioRecorder audio;
	
	AudioRecorderHandler(AudioRecorder audio_){
		audio = audio_;
	}
	
	public void handleMessage(Message msg){
		audio.recordTask.stopSaving();
		audio.uiHandler.sendEmptyMessage(1);
		audio.startPlayback();
	}
}
