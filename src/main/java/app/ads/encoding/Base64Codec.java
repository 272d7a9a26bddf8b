package app.ads.encoding;

import android.util.Base64;

public class Base64Codec {

	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}
}
