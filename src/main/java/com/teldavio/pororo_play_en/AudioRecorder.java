/*
 * Runs one record-then-play cycle. The constructor makes a recording path under external storage,
 * deletes any old file and starts an AudioRecordThread straight away. AudioRecorderHandler, held
 * as recorderHandler, reacts to any message by stopping saving, sending message 1 to uiHandler and
 * starting an AudioPlaybackThread. stopRecording, resumeRecording and finishRecording use
 * recordTask, which the constructor always sets because recordLocked starts false. release stops
 * both threads and drops pending message 0 on recorderHandler and messages 0 to 2 on uiHandler.
 */
package com.teldavio.pororo_play_en;

import android.media.AudioFormat;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

import com.teldavio.utils.Logger;

public class AudioRecorder {
	AudioRecordThread recordTask;
	private AudioPlaybackThread playTask;
							
	/**
	 * No code in this class sets recordLocked to true; while it is true, startRecording only logs
	 * a warning and keeps the previous recordTask.
	 */
	boolean recordLocked	= false;
	boolean listening		= false;

	/**
	 * Capture format settings; nothing in this class reads them itself.
	 */
	int sampleRate			= 44100;
	int channelConfig		= AudioFormat.CHANNEL_CONFIGURATION_MONO;
	int audioFormat			= AudioFormat.ENCODING_PCM_16BIT;

	Handler recorderHandler;
	Handler uiHandler;

	public boolean enabled	= true;
	String recordingPath;

	public AudioRecorder(Handler _uiHandler) {
		recorderHandler = new AudioRecorderHandler(this);
		uiHandler		= _uiHandler;

		File savePath	= new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.vb/");
		if(!savePath.isDirectory()){
			savePath.mkdirs();
		}

		recordingPath	= savePath + "/recording.pcm";
		deleteRecordingFile();

		startRecording();
	}

	final void deleteRecordingFile() {
		File file = new File(recordingPath);
		if (file.exists()) {
			file.delete();
		}
	}

	public void startPlayback() {
		playTask = new AudioPlaybackThread(this);
		playTask.start();
	}

	public void startRecording() {
		Logger.trace("PororoAudio", "record()");

		if(recordLocked) {
			Logger.warn("PororoAudio", "Thread lock");
		}
		else {
			recordTask = new AudioRecordThread(this);
			recordTask.start();
		}
	}

	public void release() {
		Logger.trace("PororoAudio", "release()");

		if (recordTask != null) {
			Logger.trace("PororoAudio", "recordTask != null");
			recordTask.stopRecording();
		}

		if (playTask != null) {
			Logger.trace("PororoAudio", "playTask != null");
			playTask.stopPlayback();
		}

		recorderHandler.removeMessages(0);
		uiHandler.removeMessages(0);
		uiHandler.removeMessages(1);
		uiHandler.removeMessages(2);
	}

	public void startListening(){
		listening = true;
	}

	public void stopRecording() {
		// Removing pending message 0 first keeps a queued recorderHandler message from starting
		// playback afterwards.
		recorderHandler.removeMessages(0);
		recordTask.stopSaving();
	}

	public void resumeRecording(){
		recordTask.resumeRecording();
	}

	public void finishRecording(){
		recordTask.pauseRecording();
		stopRecording();

		uiHandler.removeMessages(0);
		uiHandler.removeMessages(1);
		uiHandler.removeMessages(2);
	}
}
