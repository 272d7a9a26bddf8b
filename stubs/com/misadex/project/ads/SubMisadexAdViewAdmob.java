// Stand-in for the ADMOB network adapter (its SDK is not in the tree): shows a plain placeholder banner.
package com.misadex.project.ads;

import android.content.Context;

public class SubMisadexAdViewAdmob extends PlaceholderAdView {

	public SubMisadexAdViewAdmob(Context context) {
		super(context, "ADMOB", 0xFF339933);
	}
}
