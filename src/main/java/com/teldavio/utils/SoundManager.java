/*
 * Plays the app's sound clips through one shared Android SoundPool. The private constructor builds
 * the pool and loads every clip. getInstance hands out a single instance and rebuilds it whenever
 * the instance or the static pool is null, for example after release. Each play method records the
 * returned stream id so that stopSound can stop that stream. release stops that stream, frees the
 * pool and sets it to null, so the next getInstance call loads everything again.
 */
package com.teldavio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.teldavio.pororo_play_en.R;

public class SoundManager {

    /**
     * Static, so release on any instance clears it and forces getInstance to rebuild.
     */
    private static SoundPool soundPool;
    private static SoundManager instance;
    private Context context;

    private int pororoSpeakSoundId;
    private int btn1SoundId;
    private int btn2SoundId;
    private int bell2SoundId;
    private int bell3SoundId;
    private int brushTeethSoundId;
    private int cleanUpSoundId;
    private int getUpSoundId;
    private int goPottySoundId;
    private int takeShowerSoundId;
    private int eatItSoundId;
    private int washUpSoundId;
    private int gotoSleepSoundId;

    private float playbackRate = 1.0f;
    private float volume = 1.0f;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private float defaultVolume = 0.5f;

    /**
     * Id of the most recently started stream. Each play method overwrites it, so stopSound can
     * reach only that one stream.
     */
    private int streamId = 0;

    private SoundManager(Context context) {
        // At most 16 streams may play at once, mixed on the music stream.
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);

        this.context = context;

        loadSounds();
    }

    public static SoundManager getInstance(Context context) {
        // The context argument is used only when a new instance is built; later calls with another
        // context still get the existing instance.
        if (instance == null || soundPool == null) {
            instance = new SoundManager(context);
        }

        return instance;
    }

    public int playSound(int soundId) {
        try {
            // Priority 1, loop 0 (play once) and rate 1.0. SoundPool returns 0 when the stream
            // could not start, for instance while the clip is still loading.
            return soundPool.play(soundId, leftVolume, rightVolume, 1, 0, playbackRate);

        } catch(NullPointerException e) {
            // A null pool means release already ran, so a fresh instance with a new pool and new
            // clip ids is built. This call returns 0 and plays nothing.
            instance = new SoundManager(this.context);
            return 0;
        }
    }

    /**
     * SoundPool loads asynchronously, so the ids are assigned at once but a clip may not be
     * playable until its load finishes.
     */
    public void loadSounds() {
        pororoSpeakSoundId = soundPool.load(this.context, R.raw.pororo_speaks, 1);

        btn1SoundId = soundPool.load(this.context, R.raw.btn_1, 1);
        btn2SoundId = soundPool.load(this.context, R.raw.btn_2, 1);

        bell2SoundId = soundPool.load(this.context, R.raw.bell_2, 1);
        bell3SoundId = soundPool.load(this.context, R.raw.bell_3, 1);

        brushTeethSoundId = soundPool.load(this.context, R.raw.brush_your_teeth, 1);
        cleanUpSoundId = soundPool.load(this.context, R.raw.clean_up, 1);
        getUpSoundId = soundPool.load(this.context, R.raw.get_up, 1);
        goPottySoundId = soundPool.load(this.context, R.raw.go_potty, 1);
        takeShowerSoundId = soundPool.load(this.context, R.raw.take_a_shower, 1);
        eatItSoundId = soundPool.load(this.context, R.raw.eat_it, 1);
        washUpSoundId = soundPool.load(this.context, R.raw.wash_up, 1);
        gotoSleepSoundId = soundPool.load(this.context, R.raw.goto_sleep, 1);
    }

    public void playPororoSpeak() {
        try {
            this.streamId = this.playSound(pororoSpeakSoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playBtn1() {
        try {
            this.streamId = this.playSound(btn1SoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playBtn2() {
        try {
            this.streamId = this.playSound(btn2SoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    /**
     * Picks a bell by the parity of the clock: at 1001 ms the remainder is 1, so bell_3 plays.
     * Loop -1 repeats the clip until stopSound stops it.
     */
    public void playRandomBell() {
        try {
            if(System.currentTimeMillis() % 2 == 0) {
                this.streamId = soundPool.play(bell2SoundId, leftVolume, rightVolume, 1, -1, playbackRate);
            } else {
                this.streamId = soundPool.play(bell3SoundId, leftVolume, rightVolume, 1, -1, playbackRate);
            }

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playBrushTeeth() {
        try {
            this.streamId = this.playSound(brushTeethSoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playCleanUp() {
        try {
            this.streamId = this.playSound(cleanUpSoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playGetUp() {
        try {
            this.streamId = this.playSound(getUpSoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playGoPotty() {
        try {
            this.streamId = this.playSound(goPottySoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playTakeShower() {
        try {
            this.streamId = this.playSound(takeShowerSoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playEatIt() {
        try {
            this.streamId = this.playSound(eatItSoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playWashUp() {
        try {
            this.streamId = this.playSound(washUpSoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void playGotoSleep() {
        try {
            this.streamId = this.playSound(gotoSleepSoundId);

        } catch(NullPointerException e) {
            instance = new SoundManager(this.context);

        }
    }

    public void stopSound() {
        try {
            // A null pool after release raises a NullPointerException, which is ignored, so
            // calling this twice does no harm.
            soundPool.stop(this.streamId);

        } catch(NullPointerException e) {

        }
    }

    public void release() {
        try {
            stopSound();
            // Stopping first ends the tracked stream before the pool is freed. Nulling the field
            // afterwards lets getInstance detect the release.
            soundPool.release();
            soundPool = null;

        } catch(NullPointerException e) {

        }
    }
}
