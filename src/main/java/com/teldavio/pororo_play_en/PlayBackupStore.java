/*
 * Keeps a copy of the fish count, a banner flag and the reward count in two files on external
 * storage. Both files are encoded by XOR with the bytes of a device id, which is the phone's line
 * number or the package name when that is null. getInstance creates one shared store from the
 * first context it receives. The constructor sets the file paths only when storage is mounted, and
 * readBackup and writeBackup do nothing without them. writeBackup writes the same bytes to both
 * files, and readBackup tries the primary file and falls back to the secondary.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PlayBackupStore {

	private SharedPreferences preferences = null;

	private String sdcardRoot = null;
	private String primaryConfigFile = null;
	private String secondaryConfigFile = null;
	private String deviceId = null;
	
	private static PlayBackupStore instance = null;
	
	public static PlayBackupStore getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new PlayBackupStore(context);
		}
		
		return instance;
	}

	/**
	 * Returns false when the directory already exists and otherwise returns the result of mkdirs;
	 * the constructor ignores the result.
	 */
	private boolean ensureDirectory(String dirname) {
		File d = new File(dirname);
		if (d.isDirectory() && d.exists()) return false;

		d.setLastModified((new Date()).getTime());
		return d.mkdirs();
	}

	private PlayBackupStore(Context context) {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		deviceId = manager.getLine1Number();

		if (deviceId == null) {
			deviceId = context.getPackageName();
		}

		if (Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)) {
			sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

			Log.v("#@#", "sdcard : " + sdcardRoot);

			primaryConfigFile = sdcardRoot + "/.vb/play/config.dll";
			secondaryConfigFile = sdcardRoot + "/.android/system/play/config.dll";

			ensureDirectory(sdcardRoot + "/.vb/play/");
			ensureDirectory(sdcardRoot + "/.android/system/play/");
		}

		preferences = context.getSharedPreferences("UserData",  Context.MODE_PRIVATE);
	}

	public String readBackup() {
		if (sdcardRoot == null) return null;
		
		try {
			
			String data = null;
			String buffer = null;

			// Decoding repeats the write: byte i is XORed with key byte i mod key length. The
			// decoded text starts with the device id, which is stripped by its length only and
			// never compared. Example: with a 5-character id and stored text id + "150/true/2",
			// the result is "150/true/2".
			byte[] keys = deviceId.getBytes();

			File primaryFile = new File(primaryConfigFile);
			if (primaryFile.exists()) {
				FileInputStream primary = new FileInputStream(primaryFile);

				if (primary.available() <= 0) {}
				else {
					byte[] buf = new byte[primary.available()];

					primary.read(buf);

					int keylen = keys.length;

					for (int i = 0; i < buf.length; i++)
						buf[i] = (byte)(buf[i] ^ keys[i % keylen]);

					data = new String(buf);

					// A decoded file no longer than the id holds no payload and is deleted.
					if (data.length() > deviceId.length())
						buffer = data.substring(deviceId.length(), data.length());
					else
						primaryFile.delete();
				}
				primary.close();
			}

			File secondaryFile = new File(secondaryConfigFile);
			// The secondary copy is read only when the primary gave no payload.
			if (secondaryFile.exists() && buffer == null) {
				FileInputStream secondary = new FileInputStream(secondaryFile);

				if (secondary.available() <= 0) {}
				else {
					byte[] buf = new byte[secondary.available()];

					secondary.read(buf);

					int keylen = keys.length;

					for (int i = 0; i < buf.length; i++)
						buf[i] = (byte)(buf[i] ^ keys[i % keylen]);

					data = new String(buf);

					if (data.length() > deviceId.length())
						buffer = data.substring(deviceId.length(), data.length());
					else
						secondaryFile.delete();
				}
				secondary.close();
			}

			return buffer;
		}
		catch (FileNotFoundException e) {
			return null;
		}
		catch (IOException e) {
			return null;
		}
		catch (ArithmeticException e) {
			// An ArithmeticException from the key-length modulo also yields null.
			return null;
		}
	}

	public void writeBackup(int fishCount, boolean banner) {
		Log.i("#@#", "backUp()");

		if (sdcardRoot == null) {
			Log.i("#@#", "backUp() -> sdcard null");

			return;
		}

		String data = null;
		byte[] buf = null;

		int rewardCount = preferences.getInt("RewardCount", 0);

		// A count of zero or less leaves both files unchanged.
		if (fishCount > 0) {
			try {
				data = String.valueOf(fishCount);
				buf = (deviceId + data + "/" + banner + "/" + rewardCount).getBytes();

				byte[] keys = deviceId.getBytes();

				int keylen = keys.length;

				for (int i = 0; i < buf.length; i++) {
					buf[i] = (byte)(buf[i] ^ keys[i % keylen]);
				}

				// If the primary write throws, the secondary is not written, and the error is
				// dropped.
				try {
					FileOutputStream primary = new FileOutputStream(new File(primaryConfigFile));
					primary.write(buf);
					primary.close();
					FileOutputStream secondary = new FileOutputStream(new File(secondaryConfigFile));
					secondary.write(buf);
					secondary.close();
				}
				catch (FileNotFoundException e) {
				}
				catch (IOException e) {
				}
			}
			catch (ArithmeticException e) {
			}
		}
	}
}
