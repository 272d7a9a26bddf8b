/*
 * Drives Pororo's main screen under Robolectric and checks which segment of the expansion video
 * plays, by recording the position of every seek the player completes. `playing()` launches the
 * app, fakes the decoder's size and prepared callbacks, and starts the seek log. `advance()` then
 * moves the device clock in 100 ms steps until a condition holds. `tap`, `tilt` and the shared
 * `Microphone` feed touches, accelerometer events and loud samples into the running app. The
 * `speaker` buffer collects every sample written to an `AudioTrack`, so the voice that Pororo
 * plays back can be counted.
 */
package com.teldavio.pororo_play_en;

import static com.teldavio.pororo_play_en.MainLaunchTest.close;
import static com.teldavio.pororo_play_en.MainLaunchTest.idle;
import static com.teldavio.pororo_play_en.MainLaunchTest.launch;
import static com.teldavio.pororo_play_en.MainLaunchTest.userData;
import static com.teldavio.pororo_play_en.MainLaunchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;

/** Pororo on the main screen: idle segments of the expansion video, taps, shaking and talking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainPororoTest.Speaker.class)
public class MainPororoTest {
	/**
	 * Sample value of a loud voice; any sample equal to it in the speaker output is counted as
	 * played-back voice.
	 */
	private static final short VOICE = 12000;

	private ActivityController<PororoActivityMain> controller;
	private PororoActivityMain main;
	private final Microphone microphone = new Microphone();
	private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
	/**
	 * Every `AudioTrack` that received data, so `theSpeakerIsReleasedOncePororoHasSpoken` can
	 * check that each one ends uninitialized.
	 */
	private final Set<AudioTrack> tracks = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Runs on the app's audio thread; writes to `speaker` are synchronized because the test thread
	 * reads its size while playback goes on.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener heard = (track, bytes, format) -> {
		tracks.add(track);
		synchronized (speaker) {
			speaker.write(bytes, 0, bytes.length);
		}
	};
	/** start of each segment the player seeks to, in ms */
	private final List<Integer> seeks = Collections.synchronizedList(new ArrayList<>());
	private Sensor accelerometer;

	/** the microphone at 44.1 kHz: a read blocks as long as its samples take; silence, or a voice of so many loud samples */
	static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Loud samples still to be delivered; reads count it down until only silence is left.
		 */
		final AtomicInteger voice = new AtomicInteger();

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			try {
				// Sleeps for the real length of the samples read, e.g. 4410 samples give 100 ms;
				// integer division means reads under 45 samples do not sleep.
				Thread.sleep(size * 1000L / 44100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The first `loud` samples of a read carry the voice, clamped to the read size and
			// never negative: with `voice` at 22050 and reads of 4096, five reads are fully loud
			// and the sixth has 1570 loud samples, then silence follows.
			int loud = Math.max(0, Math.min(size, voice.get()));
			voice.addAndGet(-loud);
			for (int i = 0; i < size; i++) data[offset + i] = i < loud ? VOICE : 0;
			return size;
		}
	}

	/** the speaker: 16-bit samples the app writes reach ShadowAudioTrack's listeners */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// Packs the shorts little-endian into bytes so the byte-writing path, and through it
			// the listeners, receive them; the byte count returned is halved back to a sample
			// count.
			ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
			bytes.asShortBuffer().put(data, offset, size);
			return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
		}
	}

	/** a microphone another app holds: no recorder can be set up */
	@Implements(AudioRecord.class)
	public static class BusyMicrophone {
		/**
		 * Counts how often a recorder setup was tried; it is static, so it keeps counting across
		 * every recorder the app creates.
		 */
		static final AtomicInteger setups = new AtomicInteger();

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			return 4096;
		}

		@Implementation
		protected int native_setup(Object record, Object attributes, int[] rate, int channels, int index, int format, int size, int[] session, Parcel source, long nativeRecord, int history, int flags) {
			setups.incrementAndGet();
			// A negative setup result means the recorder is never initialized.
			return -1;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Each test starts from reset state with a device prepared, and with 150 fish and the last
		// connection set to now.
		MainLaunchTest.reset();
		Device.prepare(true);
		userData().edit().putInt("fish_count", 150).putBoolean("Banner", true).putLong("last_connect", System.currentTimeMillis()).commit();
		// The microphone source and the speaker listener are static in the shadows, so `tearDown`
		// removes them again.
		ShadowAudioRecord.setSource(microphone);
		ShadowAudioTrack.addAudioDataListener(heard);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer so that the app can find one and listen to it for `tilt`.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	@After
	public void tearDown() {
		close(controller);
		ShadowAudioTrack.removeAudioDataListener(heard);
		ShadowAudioRecord.clearSource();
	}

	/** the decoder has opened the expansion video and reports its frame size to the app's listener */
	static void decoderKnowsTheVideoSize(PororoPlayer player) throws Exception {
		// Reads the size listener that the app registered on the `MediaPlayer` and calls it with
		// 480 by 720, as the decoder would once the video is open.
		Field listener = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
		listener.setAccessible(true);
		((MediaPlayer.OnVideoSizeChangedListener) listener.get(player)).onVideoSizeChanged(player, 480, 720);
	}

	/** launch, splash, then the decoder reports the video ready: Pororo starts to play */
	private PororoPlayer playing() throws Exception {
		controller = launch();
		idle(3000);
		main = controller.get();
		PororoPlayer player = main.gamePlayer;
		// Logs where each seek lands; tests identify the segment playing by these positions.
		player.setOnSeekCompleteListener(mp -> seeks.add(mp.getCurrentPosition()));
		decoderKnowsTheVideoSize(player);
		shadowOf(player).invokePreparedListener();
		// Runs the work posted by the prepared callback, so playback has begun when the method
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	/** time passes on the device (in steps, so the player's timer thread sees each position) until done */
	private static boolean advance(BooleanSupplier done, long maxMs) throws InterruptedException {
		// Up to maxMs of device time in 100 ms steps, e.g. 600 steps for 60000; the 3 ms of real
		// sleep per step lets the player's timer thread act on each position.
		for (long t = 0; t < maxMs; t += 100) {
			if (done.getAsBoolean()) return true;
			idle(100);
			Thread.sleep(3);
		}
		return done.getAsBoolean();
	}

	/** start of each frame-table row, in ms: one frame number per line at 30 fps */
	static int[] rows(String frames, int... rows) {
		String[] lines = frames.trim().split("\n");
		int[] ms = new int[rows.length];
		// Frame number over 30 fps, truncated to ms: frame 45 gives 1500 ms and frame 1 gives 33
		// ms.
		for (int i = 0; i < rows.length; i++) ms[i] = (int) (Integer.parseInt(lines[rows[i]].trim()) / 30f * 1000f);
		return ms;
	}

	static Set<Integer> starts(int... rows) throws Exception {
		Set<Integer> set = new HashSet<>();
		for (int ms : rows(startFrames(), rows)) set.add(ms);
		return set;
	}

	private static String startFrames() throws Exception {
		// The frame table is ASCII, one frame number per line, indexed by row.
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.start_frame)) {
			return new String(in.readAllBytes(), "US-ASCII");
		}
	}

	private int lastSeek() {
		synchronized (seeks) {
			// Returns -1 when nothing has been sought yet, which matches no segment start.
			return seeks.isEmpty() ? -1 : seeks.get(seeks.size() - 1);
		}
	}

	/** a finger taps the middle of a view of the main screen */
	private static void tap(Activity activity, int id) {
		View v = activity.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up at the centre of the view, 50 ms apart; idling the looper afterwards lets
		// the resulting seek happen before the caller asserts.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tilt(float x) {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
			SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0f, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void idlePororoBlinksThenPlaysBasicOrCuriousAndHidesEverySixthTime() throws Exception {
		playing();
		// Each set holds the start times of the frame-table rows for one kind of idle segment.
		Set<Integer> blink = starts(1), basic = starts(0, 2, 3, 4), curious = starts(43, 44, 45, 46), hiding = starts(47, 48, 49, 50);
		// Waits up to thirty minutes of device time until at least one hiding segment and one
		// curious segment have played.
		assertTrue(advance(() -> {
			synchronized (seeks) {
				return seeks.stream().anyMatch(hiding::contains) && seeks.stream().anyMatch(curious::contains);
			}
		}, 30 * 60 * 1000));

		List<Integer> played = new ArrayList<>(seeks);
		// Idle play must begin with a blink.
		assertTrue(blink.contains(played.get(0)));
		int blinks = 0;
		int others = 0;
		for (int ms : played) {
			if (blink.contains(ms)) {
				blinks++;
				continue;
			}
			if (hiding.contains(ms)) {
				// Hiding must come after exactly five moves since the last hiding, or since the
				// start, i.e. every sixth move.
				assertEquals(5, others);
				others = 0;
			} else {
				assertTrue("segment at " + ms, basic.contains(ms) || curious.contains(ms));
				// Each basic or curious move follows four to six blinks, and it is curious exactly
				// when there were six.
				assertTrue("blinks before a move: " + blinks, blinks >= 4 && blinks <= 6);
				assertEquals("curious after six blinks only", blinks == 6, curious.contains(ms));
				others++;
			}
			// Any non-blink segment, hiding included, restarts the blink count.
			blinks = 0;
		}
	}

	@Test
	public void tappingHeadBodyAndFootPlaysSneezeTickleAndFart() throws Exception {
		playing();
		assertTrue(starts(1).contains(lastSeek()));

		tap(main, R.id.head);
		assertTrue(starts(22, 23, 24, 25).contains(lastSeek()));
		tap(main, R.id.body);
		assertTrue(starts(16, 17, 18, 19, 20, 21).contains(lastSeek()));
		tap(main, R.id.foot);
		assertTrue(starts(11, 12, 13, 14, 15).contains(lastSeek()));
	}

	@Test
	public void tappingTheHeadAgainNeverRepeatsTheSameSneeze() throws Exception {
		playing();
		Set<Integer> sneeze = starts(22, 23, 24, 25);
		Set<Integer> seen = new HashSet<>();
		int previous = -1;
		// Forty taps: no two in a row may pick the same sneeze, and all four sneezes must turn up.
		for (int i = 0; i < 40; i++) {
			tap(main, R.id.head);
			int now = lastSeek();
			assertTrue(sneeze.contains(now));
			assertNotEquals(previous, now);
			seen.add(now);
			previous = now;
		}
		assertEquals(sneeze, seen);
	}

	@Test
	public void shakingThePhoneMakesPororoSkiAndTapsWaitTillTheRunIsOver() throws Exception {
		playing();
		// A left tilt, then a right tilt within about 120 ms, must start the ski segment exactly
		// at row 51's start; `tiltingBackDoesNotSki` shows the reverse order does nothing.
		tilt(-19f);
		Thread.sleep(120);
		tilt(19f);
		int ski = rows(startFrames(), 51)[0];
		assertEquals(ski, lastSeek());

		int count = seeks.size();
		// A tap during the ski run must not add a seek.
		tap(main, R.id.head);
		assertEquals(count, seeks.size());
	}

	@Test
	public void tiltingBackDoesNotSki() throws Exception {
		playing();
		tilt(19f);
		Thread.sleep(120);
		tilt(-19f);
		assertTrue(starts(1).contains(lastSeek()));
	}

	@Test
	public void aLoudVoiceMakesPororoListenThenAfterSilenceSayItBackFasterAndHigher() throws Exception {
		PororoPlayer player = playing();
		// Listening is expected 300 ms into row 8's segment, and talking 200 ms into row 5's.
		int listening = rows(startFrames(), 8)[0] + 300;
		int talking = rows(startFrames(), 5)[0] + 200;
		// Waits for idle play to move past its first segment before speaking.
		assertTrue(advance(() -> seeks.size() >= 2, 60000));

		// Half a second of voice at 44.1 kHz.
		microphone.voice.set(22050);
		File recording = new File(Environment.getExternalStorageDirectory(), ".vb/recording.pcm");
		// Waits, in real time, until the recording file holds more bytes than 22050 samples at two
		// bytes each.
		for (long end = System.currentTimeMillis() + 10000; recording.length() <= 2 * 22050 && System.currentTimeMillis() < end;) Thread.sleep(5);
		assertTrue(recording.length() > 2 * 22050);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(listening, lastSeek());
		assertEquals(3, player.getCurrentMode());

		// About a second of silence has to pass before Pororo starts talking back.
		idle(1100);
		assertEquals(talking, lastSeek());
		assertEquals(2, player.getCurrentMode());
		Set<Integer> blink = starts(1);
		assertTrue(advance(() -> blink.contains(lastSeek()), 120000));
		assertEquals(0, player.getCurrentMode());
		assertFalse(recording.exists());
		// Turns the captured bytes back into little-endian samples and counts the voice samples
		// among them.
		short[] out = new short[speaker.size() / 2];
		ByteBuffer.wrap(speaker.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
		int voiced = 0;
		for (short s : out) if (s == VOICE) voiced++;
		// Between 60% and 75% of the 22050 recorded voice samples (13230 to 16537) must come back,
		// so the playback is shorter than the recording.
		assertTrue("voice samples played back: " + voiced, voiced > 22050 * 0.6 && voiced < 22050 * 0.75);
	}

	/** Pororo is playing when a voice of so many loud samples, then silence, reaches the microphone */
	private PororoPlayer talkTo(int loud) throws Exception {
		PororoPlayer player = playing();
		assertTrue(advance(() -> seeks.size() >= 2, 60000));
		microphone.voice.set(loud);
		File recording = new File(Environment.getExternalStorageDirectory(), ".vb/recording.pcm");
		// Waits for the recording to pass two bytes per loud sample, then lets 1100 ms of silence
		// go by so the talking can begin.
		for (long end = System.currentTimeMillis() + 10000; recording.length() <= 2 * loud && System.currentTimeMillis() < end;) Thread.sleep(5);
		idle(1100);
		return player;
	}

	@Test
	public void leavingTheScreenReleasesTheMicrophone() throws Exception {
		Set<AudioRecord> records = Collections.synchronizedSet(new HashSet<>());
		// Records every `AudioRecord` the app creates, so each one can be checked after the screen
		// closes.
		ShadowAudioRecord.setSourceProvider(record -> {
			records.add(record);
			return microphone;
		});
		PororoPlayer player = playing();
		assertTrue(advance(() -> !records.isEmpty(), 60000));
		close(controller);
		// Waits up to five seconds for the recording thread to end, so the states checked are
		// final.
		player.audioRecorder.recordTask.join(5000);
		for (AudioRecord record : records) assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aMicrophoneThatCannotStartIsNotTriedAgainAtOnce() throws Exception {
		playing();
		// In 1.5 s of real time the app may try to set up a recorder no more than three times.
		Thread.sleep(1500);
		assertTrue("recorders set up: " + BusyMicrophone.setups.get(), BusyMicrophone.setups.get() <= 3);
	}

	@Test
	public void theSpeakerIsReleasedOncePororoHasSpoken() throws Exception {
		PororoPlayer player = talkTo(22050);
		// Mode 0 is the mode seen once idle play has resumed.
		assertTrue(advance(() -> player.getCurrentMode() == 0, 120000));
		assertFalse(tracks.isEmpty());
		for (AudioTrack track : tracks) assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void leavingTheScreenWhilePororoSpeaksSilencesHim() throws Exception {
		// a write takes as long as its samples play
		ShadowAudioTrack.OnAudioDataWrittenListener realTime = (track, bytes, format) -> LockSupport.parkNanos(bytes.length * 500_000_000L / 44100);
		ShadowAudioTrack.addAudioDataListener(realTime);
		try {
			// Two seconds of voice, so playback is still going on when the screen closes.
			talkTo(88200);
			assertTrue(waitFor(() -> speaker.size() > 0, 5000));
			close(controller);
			// Gives a write already in progress time to finish; after that, no more bytes may
			// reach the speaker.
			Thread.sleep(100);
			int sofar = speaker.size();
			Thread.sleep(500);
			assertEquals(sofar, speaker.size());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(realTime);
		}
	}
}
