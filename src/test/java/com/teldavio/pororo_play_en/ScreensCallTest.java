/*
 * Checks Pororo's phone call from the main screen. The call button plays a phone segment; once it
 * ends, the main activity starts the incoming-call screen, which the tests open by hand with
 * `openFromMain`. Answering costs five fish and puts the player in mode 6 with a back button.
 * Declining is free and returns to mode 0 inside the first segment that `getPhoneChangeB()` gives.
 * The first call shows the mode-0 tutorial alert instead.
 */
package com.teldavio.pororo_play_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** The phone call from Pororo: the first-call tutorial, the incoming-call screen, answer and decline. */
public class ScreensCallTest extends ScreensTest {

	/** taps the call button and waits for the phone segment to end in the incoming-call screen */
	private PororoActivityCall callIn(PororoActivityMain m) throws InterruptedException {
		m.findViewById(R.id.btn_calling).performClick();
		// The incoming-call screen is started only once the phone segment has played out, so the
		// test waits for the main screen's next started intent.
		waitFor("the call comes in", () -> shadowOf(m).peekNextStartedActivity() != null);
		PororoActivityCall call = openFromMain(PororoActivityCall.class);
		idle(800);
		return call;
	}

	private static boolean bellRang() {
		// Either of the two bell sounds counts as the bell ringing.
		return sounds().wasResourcePlayed(R.raw.bell_2) || sounds().wasResourcePlayed(R.raw.bell_3);
	}

	/** the player is inside the given segment of the expansion video */
	private static void assertInSegment(PororoActivityMain m, int[] segment) {
		// `segment` holds a start and an end position, and both bounds count.
		int position = shadowOf(m.gamePlayer).getCurrentPositionRaw();
		assertTrue(position + " in " + segment[0] + ".." + segment[1], position >= segment[0] && position <= segment[1]);
	}

	@Test
	public void firstCallShowsTheTutorialThenTheButtonCalls() throws Exception {
		returningPlayer(50);
		// Without the flag, the first press of the call button opens the tutorial alert instead of
		// a call.
		userData().edit().remove("first_call").commit();
		PororoActivityMain m = launch();

		m.findViewById(R.id.btn_calling).performClick();
		idle(700);
		Intent tutorial = shadowOf(m).peekNextStartedActivity();
		PororoActivityAlert alert = openFromMain(PororoActivityAlert.class);
		assertEquals(0, tutorial.getIntExtra("mode", -1));
		idle(2100);
		assertTrue(alert.isFinishing());
		assertFalse(userData().getBoolean("first_call", true));
		main.resume();

		PororoActivityCall call = callIn(m);
		assertEquals(View.VISIBLE, call.animatedView.getVisibility());
		// The fish are unchanged before the call is answered.
		assertEquals(50, fish());
	}

	@Test
	public void answeringCostsFiveFishAndStartsTheConversation() throws Exception {
		returningPlayer(50);
		PororoActivityMain m = launch();
		PororoActivityCall call = callIn(m);
		assertTrue(call.findViewById(R.id.btn_answer).isShown());
		assertTrue(bellRang());

		call.findViewById(R.id.btn_answer).performClick();
		assertTrue(call.isFinishing());
		main.resume();
		idle(500);

		// Answering costs five fish (50 to 45), and the main screen's digits show the new count.
		assertEquals(45, fish());
		assertEquals("45", digits(m.getWindow().getDecorView()));
		assertEquals(View.VISIBLE, m.backButton.getVisibility());
		assertEquals(6, m.gamePlayer.getCurrentMode());
	}

	@Test
	public void decliningHangsUpWithoutCost() throws Exception {
		returningPlayer(50);
		PororoActivityMain m = launch();
		PororoActivityCall call = callIn(m);

		call.findViewById(R.id.btn_decline).performClick();
		assertTrue(call.isFinishing());
		main.resume();
		idle(500);

		assertEquals(50, fish());
		assertEquals(View.INVISIBLE, m.backButton.getVisibility());
		assertEquals(0, m.gamePlayer.getCurrentMode());
		// After declining, playback must be inside the first segment that `getPhoneChangeB()`
		// returns.
		assertInSegment(m, m.playData.getPhoneChangeB()[0]);
	}

	@Test
	public void backButtonEndsTheConversation() throws Exception {
		returningPlayer(50);
		PororoActivityMain m = launch();
		callIn(m).findViewById(R.id.btn_answer).performClick();
		main.resume();
		idle(500);

		m.backButton.performClick();
		idle(500);
		assertEquals(View.INVISIBLE, m.backButton.getVisibility());
		assertEquals(View.VISIBLE, m.infoButton.getVisibility());
		assertEquals(0, m.gamePlayer.getCurrentMode());
		// -1 is the value of `Activity.RESULT_OK`.
		assertEquals(-1, PororoActivityMain.lastResultCode);
		assertEquals(45, fish());
	}

	@Test
	public void theBellRingsAgainAfterAnInterruptionUntilAnswered() throws Exception {
		returningPlayer(50);
		PororoActivityCall call = callIn(launch());
		controller(call).pause();
		// Clears the sound log so that only a bell played on resuming counts.
		sounds().clearPlayed();
		controller(call).resume();
		assertTrue(bellRang());

		// The back key must not dismiss an unanswered call.
		call.onBackPressed();
		assertFalse(call.isFinishing());
	}
}
