/*
 * Covers the song and habit screens and the two play screens they start. The list screens charge 5
 * fish per tap and show a tutorial alert on the first tap. Otherwise they start a play screen
 * whose media extra holds the raw video id. The play screens' MediaPlayer is read by reflection.
 * Timing runs through idle, which advances the main looper's clock, so the waits in the tap
 * helpers must outlast the app's delays before fish and started intents are read.
 */
package com.teldavio.pororo_play_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The song and habit lists, their tutorials and charges, and the two video players. */
public class ScreensSongHabitTest extends ScreensTest {
	/**
	 * HABITS, VOICES and VIDEOS are parallel: after tapping HABITS[i], the loop expects 45 − 5i
	 * fish, the voice VOICES[i] and the video VIDEOS[i].
	 */
	private static final int[] HABITS = { R.id.btn_getup, R.id.btn_brushyourteeth, R.id.btn_cleanup, R.id.btn_gopotty,
		R.id.btn_takeashower, R.id.btn_eatit, R.id.btn_washup, R.id.btn_gotosleep };
	private static final int[] VOICES = { R.raw.get_up, R.raw.brush_your_teeth, R.raw.clean_up, R.raw.go_potty,
		R.raw.take_a_shower, R.raw.eat_it, R.raw.wash_up, R.raw.goto_sleep };
	private static final int[] VIDEOS = { R.raw.getup, R.raw.brushyourteeth, R.raw.cleanup, R.raw.gopotty,
		R.raw.takeashower, R.raw.eatit, R.raw.washup, R.raw.gotosleep };

	private PororoActivitySong songFromMain() throws InterruptedException {
		main.get().findViewById(R.id.btn_song).performClick();
		// Gives the main screen 700 ms of looper time after the click before openFromMain looks
		// for the start intent.
		idle(700);
		return openFromMain(PororoActivitySong.class);
	}

	private PororoActivityHabit habitFromMain() throws InterruptedException {
		main.get().findViewById(R.id.btn_habit).performClick();
		idle(700);
		return openFromMain(PororoActivityHabit.class);
	}

	/** taps a song button and lets its shake and the −5 fish run out */
	private static void tapSong(View button) {
		button.performClick();
		// Two waits, 1.5 s in all, pass before the tests read the fish count and the started
		// intent.
		idle(600);
		idle(900);
	}

	/** taps a habit button, lets the −5 fish and the voice run out */
	private static void tapHabit(PororoActivityHabit habit, int id) {
		habit.findViewById(id).performClick();
		idle(900);
		idle(1600);
	}

	private <T extends Activity> T play(Class<T> type, int video) throws InterruptedException {
		// The player is opened directly with the video id in the media extra; Robolectric does not
		// create a surface itself, so surfaceCreated calls the holder's callbacks by hand.
		T player = open(new Intent(app, type).putExtra("media", video), type);
		surfaceCreated(player);
		idle(100);
		return player;
	}

	private static ShadowMediaPlayer video(Activity player) {
		// Reads the private field named mediaPlayer, so renaming that field in the play screens
		// breaks this helper at run time, not at compile time.
		MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
		return shadowOf(mp);
	}

	@Test
	public void songCostsFiveFishAndStartsItsVideo() throws Exception {
		returningPlayer(50);
		launch();
		PororoActivitySong song = songFromMain();
		assertTrue(song.openingButton.isShown());
		assertTrue(song.endingButton.isShown());
		assertEquals("50", digits(song.rootView));

		tapSong(song.openingButton);
		// 50 − 5 = 45 after the first song; after comeBack the second song takes it to 40.
		assertEquals(45, fish());
		assertEquals("45", digits(song.rootView));
		assertEquals(R.raw.opening, started(song, PororoActivitySongPlay.class).getIntExtra("media", 0));

		comeBack(song);
		tapSong(song.endingButton);
		assertEquals(40, fish());
		assertEquals(R.raw.ending, started(song, PororoActivitySongPlay.class).getIntExtra("media", 0));
	}

	@Test
	public void firstSongTapShowsTheSongTutorial() throws Exception {
		returningPlayer(50);
		// With the keys gone, the getBoolean defaults of true apply. The tap then starts the
		// tutorial alert in mode 2 instead of charging, and opening that alert clears first_song
		// but leaves first_call true.
		userData().edit().remove("first_song").remove("first_call").commit();
		launch();
		PororoActivitySong song = songFromMain();

		tapSong(song.endingButton);
		assertEquals(50, fish());
		Intent tutorial = started(song, PororoActivityAlert.class);
		assertEquals(2, tutorial.getIntExtra("mode", -1));
		open(tutorial, PororoActivityAlert.class);
		assertFalse(userData().getBoolean("first_song", true));
		assertTrue(userData().getBoolean("first_call", true));

		comeBack(song);
		tapSong(song.endingButton);
		assertEquals(45, fish());
		assertEquals(R.raw.ending, started(song, PororoActivitySongPlay.class).getIntExtra("media", 0));
	}

	@Test
	public void songsAreFreeAboveNineThousandNineHundredNinetyNineFishAndRefusedBelowFive() throws Exception {
		// At 10 000 fish the tap costs nothing and still plays. At 4 fish the 5 can't be paid, so
		// the count stays 4 and the alert in mode 3 starts.
		returningPlayer(10000);
		launch();
		PororoActivitySong song = songFromMain();
		tapSong(song.openingButton);
		assertEquals(10000, fish());
		assertEquals(R.raw.opening, started(song, PororoActivitySongPlay.class).getIntExtra("media", 0));

		comeBack(song);
		userData().edit().putInt("fish_count", 4).commit();
		tapSong(song.openingButton);
		assertEquals(4, fish());
		assertEquals(3, started(song, PororoActivityAlert.class).getIntExtra("mode", -1));
	}

	@Test
	public void songPlayPlaysTheChosenVideoAndBackCloses() throws Exception {
		PororoActivitySongPlay player = play(PororoActivitySongPlay.class, R.raw.ending);
		assertTrue(video(player).isReallyPlaying());
		// The expected source is the android.resource URI built from the package name and the raw
		// id passed in the media extra.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.ending, video(player).getSourceUri().toString());

		player.findViewById(R.id.btn_back).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void songPlaySizesItsSurfaceToTheVideo() throws Exception {
		PororoActivitySongPlay player = play(PororoActivitySongPlay.class, R.raw.opening);
		// 480 × 720 is the size that the listener set in ScreensTest.phone reports; the app passes
		// it to setFixedSize, which PhoneSurface records.
		PhoneSurface surface = Shadow.extract(player.findViewById(R.id.surface_view));
		assertEquals(new Rect(0, 0, 480, 720), surface.fixedSize);
	}

	/** on a 660 px wide screen the minus icon needs no scaling; opened directly, as the main screen loads its library in the other sandbox */
	@Test
	@Config(qualifiers = "w660dp-h1100dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void songMinusIconNeedingNoScalingIsNotRecycled() throws Exception {
		PororoActivitySong song = open(new Intent(app, PororoActivitySong.class), PororoActivitySong.class);
		assertFalse(((BitmapDrawable) song.fishMinusView.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	@Config(qualifiers = "w660dp-h1100dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void habitMinusIconNeedingNoScalingIsNotRecycled() throws Exception {
		// The same check as for the song screen, on the habit screen's animatedIcon.
		PororoActivityHabit habit = open(new Intent(app, PororoActivityHabit.class), PororoActivityHabit.class);
		assertFalse(((BitmapDrawable) habit.animatedIcon.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void everyHabitCostsFiveFishPlaysItsVoiceThenItsVideo() throws Exception {
		returningPlayer(50);
		launch();
		PororoActivityHabit habit = habitFromMain();
		assertEquals("50", digits(habit.contentRoot));
		for (int i = 0; i < HABITS.length; i++) {
			assertTrue(habit.findViewById(HABITS[i]).isShown());
			// Clearing before each tap makes wasResourcePlayed look only at this tap's voice.
			sounds().clearPlayed();
			tapHabit(habit, HABITS[i]);
			// The fish fall by 5 per tap: 45 after the first habit, 10 after the eighth (45 − 5 ×
			// 7).
			assertEquals(45 - 5 * i, fish());
			assertEquals(String.valueOf(45 - 5 * i), digits(habit.contentRoot));
			assertTrue("voice " + i, sounds().wasResourcePlayed(VOICES[i]));
			assertEquals(VIDEOS[i], started(habit, PororoActivityHabitPlay.class).getIntExtra("media", 0));
			comeBack(habit);
		}
	}

	@Test
	public void firstHabitTapShowsTheHabitTutorial() throws Exception {
		returningPlayer(50);
		userData().edit().remove("first_habit").remove("first_call").commit();
		launch();
		PororoActivityHabit habit = habitFromMain();

		tapHabit(habit, R.id.btn_eatit);
		assertEquals(50, fish());
		Intent tutorial = started(habit, PororoActivityAlert.class);
		// Mode 1 is the habit tutorial; the song tutorial used 2 and the refusal uses 3.
		assertEquals(1, tutorial.getIntExtra("mode", -1));
		open(tutorial, PororoActivityAlert.class);
		assertFalse(userData().getBoolean("first_habit", true));
		assertTrue(userData().getBoolean("first_call", true));

		comeBack(habit);
		tapHabit(habit, R.id.btn_eatit);
		assertEquals(45, fish());
		assertEquals(R.raw.eatit, started(habit, PororoActivityHabitPlay.class).getIntExtra("media", 0));
	}

	@Test
	public void habitsAreFreeAboveNineThousandNineHundredNinetyNineFishAndRefusedBelowFive() throws Exception {
		returningPlayer(10000);
		launch();
		PororoActivityHabit habit = habitFromMain();
		tapHabit(habit, R.id.btn_washup);
		assertEquals(10000, fish());
		assertEquals(R.raw.washup, started(habit, PororoActivityHabitPlay.class).getIntExtra("media", 0));

		comeBack(habit);
		userData().edit().putInt("fish_count", 4).commit();
		tapHabit(habit, R.id.btn_washup);
		assertEquals(4, fish());
		assertEquals(3, started(habit, PororoActivityAlert.class).getIntExtra("mode", -1));
		// After the refusal alert no play screen is left to start, so the video is withheld as
		// well as the fish.
		assertNull(shadowOf(habit).getNextStartedActivity());
	}

	@Test
	public void habitPlayPlaysTheHabitVideoAndBackCloses() throws Exception {
		PororoActivityHabitPlay player = play(PororoActivityHabitPlay.class, R.raw.gopotty);
		assertTrue(video(player).isReallyPlaying());
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.gopotty, video(player).getSourceUri().toString());

		player.findViewById(R.id.btn_back).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void bothPlayersCloseWhenTheirVideoEnds() throws Exception {
		PororoActivitySongPlay song = play(PororoActivitySongPlay.class, R.raw.opening);
		PororoActivityHabitPlay habit = play(PororoActivityHabitPlay.class, R.raw.cleanup);
		// Both players were started at the same clock reading, so one shared idle serves both:
		// 1000 ms short of Device.VIDEO_MS neither has finished, and 100 ms past it both have.
		idle(Device.VIDEO_MS - 1000);
		assertFalse(song.isFinishing());
		assertFalse(habit.isFinishing());
		idle(1100);
		assertTrue(song.isFinishing());
		assertTrue(habit.isFinishing());
	}
}
