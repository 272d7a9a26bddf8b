// Stand-in for the INMOBI network adapter (its SDK is not in the tree): shows a plain placeholder banner.
package com.misadex.project.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misadex.core.AdView;

public class SubMisadexAdViewInmobi extends AdView {

	public SubMisadexAdViewInmobi(Context context) {
		super(context);

		TextView banner = new TextView(context);
		banner.setText("INMOBI");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xFF3366CC);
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
