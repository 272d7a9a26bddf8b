// Stand-in for the ADMOB network adapter (its SDK is not in the tree): shows a plain placeholder banner.
package com.misadex.project.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misadex.core.AdView;

public class SubMisadexAdViewAdmob extends AdView {

	public SubMisadexAdViewAdmob(Context context) {
		super(context);

		TextView banner = new TextView(context);
		banner.setText("ADMOB");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xFF339933);
		banner.setGravity(Gravity.CENTER);
		addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void query() {
		// The placeholder is always there to show.
		gotAd();
	}
}
