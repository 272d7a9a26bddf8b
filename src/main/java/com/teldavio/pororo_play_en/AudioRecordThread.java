/*
 * Captures microphone audio on its own thread and saves each take to controller.recordingPath,
 * opening the file at the first sample above the loudness threshold. While a take is open, every
 * loud sample pushes the controller's recorderHandler message 0 back to one second ahead, so that
 * message fires only after a second with no loud sample. Other threads steer it through
 * controller.listening, pauseRecording, resumeRecording and stopSaving, and end it with
 * stopRecording. recordLocked is set at the start of run and cleared once the loops end or an
 * error is caught.
 */
package com.teldavio.pororo_play_en;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.teldavio.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes samples to recordingPath from the first loud sample on, while controller.listening is
 * true.
 */
class AudioRecordThread extends Thread {
    final AudioRecorder controller;
    private AudioRecord recorder;
    private DataOutputStream output;
    /**
     * Cleared only by stopRecording; it ends the outer loop.
     */
    private volatile boolean readyToRecord = true;
    /**
     * True while a take file is open for the current listening period.
     */
    private volatile boolean fileStarted = false;
    private volatile boolean paused = false;

    AudioRecordThread(AudioRecorder recorder) {
        this.controller = recorder;
        setPriority(8);
    }

    /**
     * Ends the inner sampling loop; the outer loop re-enters it once resumeRecording clears the
     * flag, as long as readyToRecord is still true.
     */
    public void pauseRecording() {
        this.paused = true;
    }

    public void resumeRecording() {
        this.paused = false;
    }

    /**
     * Clearing fileStarted makes the next loud sample reopen recordingPath, which FileOutputStream
     * truncates. The take is flushed so that its playback reads all of it.
     */
    public void stopSaving() {
        this.controller.listening = false;
        this.fileStarted = false;
        try {
            if (this.output != null) {
                this.output.flush();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Clearing readyToRecord and setting paused ends both loops. After that, run stops the
     * recorder, closes the file and clears recordLocked.
     */
    public void stopRecording() {
        this.fileStarted = false;
        this.controller.listening = false;
        this.paused = true;
        this.readyToRecord = false;
    }

    @Override
    public void run() {
        this.controller.recordLocked = true;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(this.controller.sampleRate, this.controller.channelConfig, this.controller.audioFormat);
            this.recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, this.controller.sampleRate, this.controller.channelConfig, this.controller.audioFormat, bufferSize);
            // The array holds bufferSize shorts, and each read below requests up to that many.
            short[] rawSamples = new short[bufferSize];
            this.recorder.startRecording();
            while (this.readyToRecord) {
                while (!this.paused) {
                    // Reads only while listening is true; otherwise polls every 100 ms.
                    if (this.controller.listening) {
                        int numberOfShort = this.recorder.read(rawSamples, 0, bufferSize);
                        for (int i = 0; i < numberOfShort; i++) {
                            // A loud enough sample starts the file and restarts the silence timeout
                            if (rawSamples[i] > 9728) {
                                if (!this.fileStarted) {
                                    this.fileStarted = true;
                                    this.controller.uiHandler.sendEmptyMessage(0);
                                    if (this.output != null) {
                                        this.output.close();
                                    }
                                    // FileOutputStream truncates, so a new take replaces the
                                    // previous file's contents instead of appending to them.
                                    this.output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(this.controller.recordingPath))));
                                }
                                this.controller.recorderHandler.removeMessages(0);
                                this.controller.recorderHandler.sendEmptyMessageDelayed(0, 1000);
                            }
                            // listening is checked again for each sample because stopSaving on
                            // another thread may clear it partway through a buffer. writeShort
                            // stores big-endian, as the playback thread's readShort expects.
                            if (this.controller.listening && this.fileStarted) {
                                this.output.writeShort(rawSamples[i]);
                            }
                        }
                    } else {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
            this.recorder.stop();
            if (this.output != null) {
                this.output.close();
            }
            this.controller.recordLocked = false;
        } catch (FileNotFoundException e) {
            Logger.log("PororoAudio", "RecordAudio FileNotFoundException : " + e.getMessage());
            this.controller.recordLocked = false;
        } catch (IOException e) {
            Logger.log("PororoAudio", "RecordAudio IOException : " + e.getMessage());
            this.controller.recordLocked = false;
        } catch (IllegalStateException e) {
            Logger.log("PororoAudio", "RecordAudio IllegalStateException : " + e.getMessage());
            this.controller.recordLocked = false;
            // The lock is released before recording is started again, a second later and only
            // while this thread has not been stopped.
            try {
                sleep(1000);
            } catch (InterruptedException ie) {
            }
            if (this.readyToRecord) {
                this.controller.startRecording();
            }
        } finally {
            if (this.recorder != null) {
                this.recorder.release();
            }
            try {
                if (this.output != null) {
                    this.output.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
