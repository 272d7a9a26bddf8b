/*
 * Launches whatever activity the manifest names as the launcher and gives it 5 s of looper time.
 * It then prints the visible buttons and texts, the fish digits, and the title and buttons of any
 * showing dialog. Finally it draws the screen into target/start.png, with any dialog centred on
 * top. It shares only Device.prepare with ScreensTest, so print and fish repeat their logic here.
 */
package com.teldavio.pororo_play_en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on the host device: the launcher activity from the manifest goes through its splash, then the
 * screen is printed and written to target/start.png. Run with the README's start command; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		android.app.Application app = Device.prepare(true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent's component, so a change of launcher in the
		// manifest is followed without editing this test; asSubclass throws when that class is not
		// an Activity.
		Activity activity = Robolectric.buildActivity(
			Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Five seconds, as in ScreensTest.launch, for the splash to run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		System.out.println("Fish: " + fish(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			if (dialog instanceof AlertDialog) {
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
					Button b = ((AlertDialog) dialog).getButton(which);
					if (b != null && b.getVisibility() == View.VISIBLE) System.out.println("  [" + b.getText() + "]");
				}
			}
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws when either side is
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// Centres the dialog: with a 1080 px wide screen and a 900 px wide dialog, the shift
			// is (1080 − 900) / 2 = 90 px.
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		// A relative path, so the file goes under target in the working directory;
		// FileOutputStream throws when that folder doesn't exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/** the visible buttons and texts, by id */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		} else if (v.isClickable() || v instanceof TextView) {
			// Views without an id fall back to their class name; getId() > 0 leaves out
			// View.NO_ID, which is -1.
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			// The quoted form adds a space and two quotes, so a length above 3 means a non-empty
			// text: only empty texts that can't be clicked are left out.
			if (v.isClickable() || text.length() > 3) System.out.println("  " + name + text);
		}
	}

	/** the fish count as the digit images show it */
	private static String fish(Activity activity) {
		StringBuilder digits = new StringBuilder();
		for (int id : new int[] { R.id.number10000, R.id.number01000, R.id.number00100, R.id.number00010, R.id.number00001 }) {
			View v = activity.findViewById(id);
			// Unlike ScreensTest.digits, a missing view is skipped, and a background with no
			// resource id (res 0) adds nothing; "shop_" is not stripped.
			if (v == null || v.getVisibility() != View.VISIBLE || v.getBackground() == null) continue;
			int res = shadowOf(v.getBackground()).getCreatedFromResId();
			if (res > 0) digits.append(activity.getResources().getResourceEntryName(res).replace("n_dot", "+").replace("n_", ""));
		}
		return digits.toString();
	}
}
