/*
 * Tests of the video ad dialog, with Robolectric's ShadowMediaPlayer told that the movie lasts 60
 * s. play stands in for the device by creating the surface, waiting for the player to be prepared
 * and reporting a video size, and every test calls it before checking playback. press clicks a
 * control and waits until the server has one more click report for it, so each control is tested
 * both for its effect and for its report. The tests also cover interstitials that start a video
 * through the page's JavaScript interface, and check that the accelerometer listener is removed
 * when the video closes.
 */
package com.galsavan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GalsavanVideoTest extends GalsavanAdTest {

	/**
	 * This is the duration the shadow player reports, and the seek bar's maximum must match it.
	 */
	static final int MOVIE_MS = 60000;

	@Before
	public void knowTheMovie() {
		// The shadow player can only prepare a data source it has media info for; here the
		// duration is MOVIE_MS with a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie()), new ShadowMediaPlayer.MediaInfo(MOVIE_MS, 0));
	}

	@Test
	public void videoAdPlaysWithItsControls() throws Exception {
		fromApp("video");
		awaitShown();
		VideoAdDialog video = (VideoAdDialog) ShadowDialog.getLatestDialog();
		assertTrue(video.isShowing());
		MediaPlayer player = play(video);
		assertTrue(player.isPlaying());
		assertEquals(MOVIE_MS, video.seekBar.getMax());

		assertEquals(View.VISIBLE, video.controlPanel.getVisibility());
		idleFor(3000);
		// Untouched for 3 s, the control panel hides.
		assertEquals(View.INVISIBLE, video.controlPanel.getVisibility());
		touch(video.surfaceView);
		assertEquals(View.VISIBLE, video.controlPanel.getVisibility());

		press(video.playButton, "where=pause");
		assertFalse(player.isPlaying());
		int at = player.getCurrentPosition();
		press(forwardButton(video), "where=next");
		// Forward moves 15000 ms and rewind then moves back 5000 ms; for example, from position p
		// the player goes to p + 15000 and then to p + 10000.
		assertEquals(at + 15000, player.getCurrentPosition());
		press(rewindButton(video), "where=prev");
		assertEquals(at + 10000, player.getCurrentPosition());
		// The d-pad step below starts from the seek bar's progress, so the test waits for the
		// progress to catch up with the player.
		await(() -> video.seekBar.getProgress() == at + 10000);
		video.seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle();
		// A seek bar's default key increment is a twentieth of its maximum, so with a 60000 ms
		// maximum DPAD_RIGHT adds 3000 ms.
		assertEquals(at + 10000 + MOVIE_MS / 20, player.getCurrentPosition());
		press(video.playButton, "where=play");
		assertTrue(player.isPlaying());

		idleFor(3000);
		assertEquals(View.INVISIBLE, video.controlPanel.getVisibility());
	}

	@Test
	public void rewindAndForwardStopAtTheEnds() throws Exception {
		queryAndWait("video", "cpm");
		VideoAdDialog video = (VideoAdDialog) ShadowDialog.getLatestDialog();
		MediaPlayer player = play(video);

		press(video.playButton, "where=pause");
		rewindButton(video).performClick();
		// Rewinding near the start clamps the seek at 0 rather than going negative; the pending
		// seek is read before idling runs it.
		assertEquals(0, shadowOf(player).getPendingSeek());
		idle();
		// Starting from 57000 ms, a 15000 ms forward would reach 72000 ms, so the next seek is
		// clamped at 60000.
		player.seekTo(MOVIE_MS - 3000);
		idle();
		forwardButton(video).performClick();
		assertEquals(MOVIE_MS, shadowOf(player).getPendingSeek());
	}

	@Test
	public void videoItemsOpenTheirLinksAndTheXClosesWithAReport() throws Exception {
		queryAndWait("video", "cpm");
		VideoAdDialog video = (VideoAdDialog) ShadowDialog.getLatestDialog();
		MediaPlayer player = play(video);
		String landing = base() + "/page/landing.html";

		press(item(video, "Visit"), "click_url=" + GalsavanClickTest.encode(landing));
		// Opening an item's link pauses the video.
		assertFalse(player.isPlaying());
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page instanceof LandingPageDialog);
		assertTrue(page.isShowing());
		assertEquals(landing, shadowOf(((LandingPageDialog) page).webView).getLastLoadedUrl());
		page.dismiss();

		String outside = landing + "?galsavan_action_param=open_browser";
		// An item link with the open_browser parameter starts a browser intent instead of a
		// landing dialog.
		press(item(video, "Browser"), "click_url=" + GalsavanClickTest.encode(outside));
		Intent browser = GalsavanClickTest.startedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(outside, browser.getDataString());

		closeButton(video).performClick();
		idle();
		assertFalse(video.isShowing());
		await(() -> !received("/galsavan/click?", "where=x").isEmpty());
		assertEquals(1, received("/galsavan/click?", "campaignId=C-video", "where=x").size());
	}

	@Test
	public void interstitialPlaysItsVideoOnTheCallAndClosesOnTheOther() throws Exception {
		fromApp("3d");
		awaitShown();
		body().performClick();
		AdDialog interstitial = (AdDialog) ShadowDialog.getLatestDialog();
		assertTrue(interstitial.isShowing());
		assertEquals(base() + "/page/3d.html", shadowOf(interstitial.webView).getLastLoadedUrl());
		// The page reaches the dialog through the JavaScript interface registered under the name
		// "galsavan".
		AdDialogCallback page = (AdDialogCallback) shadowOf(interstitial.webView).getJavascriptInterface("galsavan");

		page.playVideo();
		idle();
		VideoAdDialog video = (VideoAdDialog) ShadowDialog.getLatestDialog();
		assertTrue(video.isShowing());
		MediaPlayer player = play(video);
		assertEquals(DataSource.toDataSource(movie()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());

		closeButton(video).performClick();
		idle();
		assertFalse(video.isShowing());
		// Closing the video tells the page by loading javascript:onMovieFinished() into the
		// interstitial's web view.
		assertEquals("javascript:onMovieFinished()", shadowOf(interstitial.webView).getLastLoadedUrl());

		page.close();
		idle();
		assertFalse(interstitial.isShowing());
		// Closing the interstitial also empties its container layout.
		assertEquals(0, interstitial.containerLayout.getChildCount());
	}

	@Test
	public void aClosedVideoStopsWatchingTheSensor() throws Exception {
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// Without an accelerometer the dialog would have nothing to listen to; with one, it
		// registers a listener that must be gone after close.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		queryAndWait("video", "cpm");
		VideoAdDialog video = (VideoAdDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		closeButton(video).performClick();
		idle();
		assertFalse(video.isShowing());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	static String movie() {
		return base() + "/video/movie.mp4";
	}

	/** The device's part: the video's surface is made and the player reports the movie's size. */
	static MediaPlayer play(VideoAdDialog video) throws InterruptedException {
		for (SurfaceHolder.Callback callback : shadowOf(video.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			// The fake holder's callbacks are fired with the dialog's own holder, as a real
			// surface would fire them.
			callback.surfaceCreated(video.surfaceHolder);
		}
		await(() -> video.prepared);
		// A 640 by 360 size report stands in for the player's report once the movie is decoded.
		video.onVideoSizeChanged(video.mediaPlayer, 640, 360);
		idle();
		return video.mediaPlayer;
	}

	/** Presses a control and waits for its click report. */
	static void press(View control, String where) throws InterruptedException {
		int before = received("/galsavan/click?", where).size();
		control.performClick();
		await(() -> received("/galsavan/click?", where).size() > before);
		// Every press must add exactly one report that also names a campaign.
		assertEquals(before + 1, received("/galsavan/click?", "campaignId=C-", where).size());
	}

	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) is enough to bring the control panel back.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** The item button labelled text. */
	static View item(VideoAdDialog video, String text) {
		// The window's views are searched for the label, and the button is taken to be the label's
		// parent.
		TextView label = find(video.getWindow().getDecorView(), text);
		return (View) label.getParent();
	}

	private static TextView find(View view, String text) {
		// A depth-first search that uses contentEquals so that any CharSequence text matches; it
		// returns null when no view in the subtree carries the text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View rewindButton(VideoAdDialog video) throws Exception {
		return (View) field(video, "rewindButton");
	}

	static View forwardButton(VideoAdDialog video) throws Exception {
		return (View) field(video, "fastForwardButton");
	}

	static View closeButton(VideoAdDialog video) throws Exception {
		return (View) field(video, "closeButton");
	}

	private static Object field(VideoAdDialog video, String name) throws Exception {
		// These buttons are private fields of the dialog, so they are read through reflection.
		Field field = VideoAdDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(video);
	}
}
