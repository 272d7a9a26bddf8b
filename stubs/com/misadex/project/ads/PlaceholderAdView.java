// Stand-in for an ad network adapter whose SDK is not in the tree: a plain placeholder banner with the network's name.
package com.misadex.project.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misadex.core.AdView;

public class PlaceholderAdView extends AdView {

	PlaceholderAdView(Context context, String network, int color) {
		super(context);

		TextView banner = new TextView(context);
		banner.setText(network);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(color);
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
