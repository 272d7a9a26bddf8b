// Stand-in for the INMOBI network adapter (its SDK is not in the tree): shows a plain placeholder banner.
package com.misadex.project.ads;

import android.content.Context;

public class SubMisadexAdViewInmobi extends PlaceholderAdView {

	public SubMisadexAdViewInmobi(Context context) {
		super(context, "INMOBI", 0xFF3366CC);
	}
}
