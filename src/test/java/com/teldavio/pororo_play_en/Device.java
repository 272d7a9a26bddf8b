/*
 * Sets up, before the activity starts, what the app expects from a phone: granted permissions,
 * mounted external storage, an expansion file at its obb path, media the shadow MediaPlayer can
 * report on, and a running AdServer. Tests call prepare before launch, and expansionFile gives the
 * path that both prepare and the tests use.
 */
package com.teldavio.pororo_play_en;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import adserver.AdServer;

/** The device's part of a run: what a phone gives the app before it starts (permissions, an SD card, the expansion file, media, the ad service's address). */
public final class Device {
	static final String[] PERMISSIONS = {
		Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
		Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK };
	/** long enough for every segment of the frame tables */
	static final int VIDEO_MS = 600000;

	private Device() {
	}

	/** A phone with its SD card in, the permissions granted, the media known and the ad service reachable. */
	public static Application prepare(boolean withExpansionFile) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File obb = expansionFile(app);
		// With false, no file is written, which lets the download tests begin without it; with
		// true, 1 KiB of zeros stands in as the expansion file.
		if (withExpansionFile) {
			obb.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(obb)) {
				out.write(new byte[1024]);
			}
		}
		// The obb URI is registered even when the file is absent, so a player set to it after the
		// download still finds its media info.
		media(Uri.parse("file://" + obb));
		// Every raw resource is registered by its android.resource URI, so the shadow player can
		// prepare any of them.
		for (Field f : R.raw.class.getFields()) {
			media(Uri.parse("android.resource://" + app.getPackageName() + "/" + f.getInt(null)));
		}
		AdServer.start();
		return app;
	}

	static File expansionFile(Application app) {
		return new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + app.getPackageName() + "/main.4."
			+ app.getPackageName() + ".obb");
	}

	private static void media(Uri uri) {
		// Every source gets a duration of VIDEO_MS and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
			new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
	}
}
