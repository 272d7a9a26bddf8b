/*
 * Checks `PororoActivityAlert` for each mode from 0 to 6: the image it shows, the tutorial flag it
 * clears, and that it finishes after about two seconds. Mode 3 must go on to open the shop. The
 * same alert is also reached the way a player meets it: by answering a call with too few fish. The
 * image is identified from the description of the shown bitmap, and the start of the next activity
 * is read from the shadow activity.
 */
package com.teldavio.pororo_play_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

/** The image alerts and the way a player short of fish is sent to the shop. */
public class ScreensAlertTest extends ScreensTest {

	private PororoActivityAlert alert(int mode) throws InterruptedException {
		return open(new Intent(app, PororoActivityAlert.class).putExtra("mode", mode), PororoActivityAlert.class);
	}

	/** the resource name of the image the alert shows */
	private static String image(PororoActivityAlert alert) {
		// The image is the last child added to the alert's container.
		ImageView image = (ImageView) alert.container.getChildAt(alert.container.getChildCount() - 1);
		String description = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
		// Keeps only the resource name that follows "drawable/" in the bitmap's description.
		return description.replaceAll(".*drawable/(\\w+).*", "$1");
	}

	@Test
	public void everyAlertShowsItsImageAndClosesAfterTwoSeconds() throws Exception {
		String[] images = { "tutorial_text", "tutorial_text", "tutorial_text", "alert_text", "free_150", "max_text", "daily_40" };
		String[] tutorials = { "first_call", "first_habit", "first_song" };
		for (int mode = 0; mode <= 6; mode++) {
			// All three tutorial flags are set again before each mode, so that each mode's own
			// effect shows.
			userData().edit().putBoolean("first_call", true).putBoolean("first_habit", true).putBoolean("first_song", true).commit();
			PororoActivityAlert alert = alert(mode);
			assertTrue("mode " + mode, alert.container.isShown());
			assertEquals("mode " + mode, images[mode], image(alert));
			for (int t = 0; t < 3; t++) {
				// Modes 0 to 2 each clear only the tutorial at their own index; the other modes
				// clear none.
				assertEquals("mode " + mode + " " + tutorials[t], t != mode, userData().getBoolean(tutorials[t], true));
			}

			// The alert must still be open at 1900 ms and finishing by 2100 ms.
			idle(1900);
			assertFalse("mode " + mode, alert.isFinishing());
			idle(200);
			assertTrue("mode " + mode, alert.isFinishing());
			if (mode == 3) {
				started(alert, PororoActivityShop.class);
			} else {
				assertNull("mode " + mode, shadowOf(alert).getNextStartedActivity());
			}
		}
	}

	@Test
	public void tooFewFishForTheCallOpensTheAlertThenTheShop() throws Exception {
		// Four fish are fewer than the five that answering costs, so the answer must leave the
		// count at 4 and open the alert in mode 3.
		returningPlayer(4);
		PororoActivityMain m = launch();
		m.findViewById(R.id.btn_calling).performClick();
		waitFor("the call comes in", () -> shadowOf(m).peekNextStartedActivity() != null);
		openFromMain(PororoActivityCall.class).findViewById(R.id.btn_answer).performClick();
		main.resume();
		idle(500);

		assertEquals(4, fish());
		assertEquals(3, shadowOf(m).peekNextStartedActivity().getIntExtra("mode", -1));
		PororoActivityAlert alert = openFromMain(PororoActivityAlert.class);
		assertEquals("alert_text", image(alert));
		idle(2100);
		assertTrue(alert.isFinishing());
		started(alert, PororoActivityShop.class);
	}

	@Test
	public void aTapClosesTheAlertAtOnceButTheBackKeyDoesNot() throws Exception {
		PororoActivityAlert alert = alert(3);
		// The back key leaves the alert open; a tap on the container finishes it at once and opens
		// the shop.
		alert.onBackPressed();
		assertFalse(alert.isFinishing());

		alert.container.performClick();
		idle(10);
		assertTrue(alert.isFinishing());
		started(alert, PororoActivityShop.class);
		// Closing by tap must not also start the shop again when the two-second timer would have
		// fired.
		idle(2100);
		assertNull(shadowOf(alert).getNextStartedActivity());
	}
}
