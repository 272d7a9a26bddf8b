/*
 * Plays back the take saved at controller.recordingPath, reading its 16-bit samples and streaming
 * them through an AudioTrack built from the controller's sampleRate, channelConfig and
 * audioFormat. Samples are packed closer together in each chunk, so the voice comes out faster and
 * higher. It shares the controller's recorderHandler with the record thread and clears that
 * handler's pending message 0 before and after playing. On finishing it deletes the file and posts
 * UI message 2 unless stopPlayback was called; on a stream or track error it sets listening back
 * to true and posts message 2 at once.
 */
package com.teldavio.pororo_play_en;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.teldavio.utils.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plays the recording back at higher pitch, then deletes it and, unless stopped, sends UI message 2.
 */
class AudioPlaybackThread extends Thread {
    private AudioTrack track;
    private DataInputStream input;
    /**
     * Volatile because stopPlayback runs on another thread; the write loop checks it before each
     * chunk, so playback ends after the current chunk.
     */
    private volatile boolean stopped = false;
    final AudioRecorder controller;

    AudioPlaybackThread(AudioRecorder recorder) {
        this.controller = recorder;
        setPriority(8);
    }

    /**
     * The flag is set before the file is deleted, so run skips the delayed UI message 2 when it
     * finishes.
     */
    public void stopPlayback() {
        this.stopped = true;
        this.controller.deleteRecordingFile();
    }

    @Override
    public void run() {
        if (!new File(this.controller.recordingPath).exists()) {
            Logger.log("PororoAudio", "playAudio() -> recordingFile file not exist");
            return;
        }
        try {
            sleep(200);
        } catch (InterruptedException e) {
        }
        // Message 0 is the one-second timeout the record thread schedules after each loud sample;
        // clearing it keeps that timeout from firing while this take plays.
        this.controller.recorderHandler.removeMessages(0);

        int bufferSize = AudioTrack.getMinBufferSize(this.controller.sampleRate, this.controller.channelConfig, this.controller.audioFormat);
        // bufferSize / 4 is integer division before scaling: a 4096-byte minimum gives 1024 * 0.68
        // = 696.32, rounded up to 697 slots.
        short[] shortAudio = new short[(int) Math.ceil(bufferSize / 4 * 0.68)];
        try {
            this.input = new DataInputStream(new BufferedInputStream(new FileInputStream(this.controller.recordingPath)));
            this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.controller.sampleRate, this.controller.channelConfig, this.controller.audioFormat, bufferSize, AudioTrack.MODE_STREAM);
            this.track.play();
            while (!this.stopped && this.input.available() > 0) {
                // Samples are placed 0.68 slots apart, so some are overwritten and the voice plays back faster and higher
                double position = 0.0;
                int filled = 0;
                // Positions 0, 0.68, 1.36, 2.04, 2.72 map to slots 0, 1, 2, 3, 3, so roughly one
                // sample in three lands on a slot already filled and replaces it.
                while (this.input.available() > 0 && position < shortAudio.length) {
                    try {
                        // readShort reads big-endian, matching the writeShort calls that produced
                        // the file. A position just below the array end rounds up to
                        // shortAudio.length and lands in the catch, which ends the chunk.
                        shortAudio[(int) Math.ceil(position)] = this.input.readShort();
                        // One past the highest slot written, so the last chunk of a file writes
                        // only the slots actually filled.
                        filled = (int) Math.ceil(position) + 1;
                        position += 0.68d;
                    } catch (IndexOutOfBoundsException e) {
                        break;
                    }
                }
                this.track.write(shortAudio, 0, filled);
            }
            this.track.stop();
            this.input.close();
        } catch (FileNotFoundException e) {
            Logger.log("PororoAudio", "PlayAudio FileNotFoundException : " + e.getMessage());
            this.controller.listening = true;
            this.controller.uiHandler.sendEmptyMessage(2);
            return;
        } catch (IOException e) {
            Logger.log("PororoAudio", "PlayAudio IOException : " + e.getMessage());
            this.controller.listening = true;
            this.controller.uiHandler.sendEmptyMessage(2);
            return;
        } catch (IllegalStateException e) {
            Logger.log("PororoAudio", "PlayAudio IllegalStateException : " + e.getMessage());
            this.controller.listening = true;
            this.controller.uiHandler.sendEmptyMessage(2);
            return;
        } finally {
            if (this.track != null) {
                this.track.release();
            }
            try {
                if (this.input != null) {
                    this.input.close();
                }
            } catch (IOException e) {
            }
        }
        // Reached only on the normal path, since every catch returns; the finally block has
        // already released the track.
        this.controller.deleteRecordingFile();
        this.controller.recorderHandler.removeMessages(0);
        if (!this.stopped) {
            this.controller.uiHandler.sendEmptyMessageDelayed(2, 200);
        }
    }
}
