/*
 * Shows a loading layout, then hands the message build to AlertLayoutThread on its own thread;
 * AlertHandler's message 1 ends the alert. Taps and the timer both go through message 1, and
 * finish adds a fade transition.
 */
package com.teldavio.pororo_play_en;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Image message chosen by the int extra "mode" (0 to 6, see AlertLayoutThread). It closes itself
 * 2 seconds after it is shown, or earlier when the message is tapped.
 */
public class PororoActivityAlert extends Activity implements View.OnClickListener {

    int mode;
    SharedPreferences.Editor userDataEditor;
    FrameLayout loadingFrame;
    View view;
    LinearLayout container;

    /**
     * Screen width in pixels, set by AlertLayoutThread.
     */
    int screenWidth;

    Handler handler = new AlertHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to mode 0 when the extra is missing.
        mode = getIntent().getIntExtra("mode", 0);
        userDataEditor = getSharedPreferences("UserData", MODE_PRIVATE).edit();

        setContentView(R.layout.loading);
        loadingFrame = (FrameLayout) findViewById(R.id.loading);
        new AlertLayoutThread(this).start();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so the fade replaces the default close animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The back key is ignored; the alert closes by itself or on a tap.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * A tap on the message closes the alert at once, the same way the timer does.
     */
    @Override
    public void onClick(View v) {
        // Removing a pending message 1 first keeps a tap and the timer from both closing the
        // alert; the new message is queued rather than handled inline.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * Adds the drawable to the message layout, scaled to the given width with its aspect ratio
     * kept.
     */
    final void addScaledImage(int width, int resId) {
        Bitmap source = BitmapFactory.decodeResource(getResources(), resId);
        // Keeps the aspect ratio with integer math. A 400x300 source at width 800 gives
        // 800*300/400 = 600. The multiplication happens first, so rounding is lost only in the
        // final division.
        int height = width * source.getHeight() / source.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap may return the source itself when the size already matches; recycling
        // it then would free the bitmap about to be shown.
        if (scaled != source) {
            source.recycle();
        }

        ImageView image = new ImageView(this);
        // Lets the ImageView size its bounds to the bitmap's ratio.
        image.setAdjustViewBounds(true);
        image.setImageBitmap(scaled);
        // container is null until assigned, so it must be set before this method runs.
        container.addView(image);
    }
}
