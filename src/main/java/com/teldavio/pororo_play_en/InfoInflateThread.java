/*
 * Background thread that builds the info screen. It inflates the info layout, pads tall displays
 * with top and bottom spacers, wires the close button to the activity, and fills the scroll list
 * with the info-text image scaled to the screen width. It ends by sending message 0 to
 * activity.handler, which attaches infoView, so all fields must be set before that line.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.teldavio.utils.Logger;

class InfoInflateThread extends Thread
{
	final PororoActivityInfo activity;

	InfoInflateThread(PororoActivityInfo context)
	{
		this.activity = context;
	}

	@Override
	public void run() 
	{
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		activity.infoView = inflater.inflate(R.layout.info,null);

		activity.screenWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		activity.screenHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();

		// Spacers are added only when height/width exceeds 1.6666666, and each gets half the
		// surplus height: 27 pixels on a 480x854 display.
		if ( (float)activity.screenHeight/activity.screenWidth > 1.6666666f )
		{
			int rateOnTopAndBottom = (int)((activity.screenHeight-activity.screenWidth*1.6666666f)/2.0f);
			View writeSpace = new View(activity);
			LinearLayout.LayoutParams hidingParam = new LinearLayout.LayoutParams(activity.screenWidth,rateOnTopAndBottom);
			writeSpace.setLayoutParams(hidingParam);

			LinearLayout infoTopArea = (LinearLayout)activity.infoView.findViewById(R.id.info_top_rate);
			infoTopArea.addView(writeSpace);

			writeSpace = new View(activity);
			hidingParam = new LinearLayout.LayoutParams(activity.screenWidth,rateOnTopAndBottom);
			writeSpace.setLayoutParams(hidingParam);

			LinearLayout infoBottomArea = (LinearLayout)activity.infoView.findViewById(R.id.info_bottom_rate);
			infoBottomArea.addView(writeSpace);
		}

		// closeButton and infoList are kept on the activity, so its click handling and later code
		// can reach them.
		activity.closeButton = (Button)activity.infoView.findViewById(R.id.btn_close);
		activity.closeButton.setOnClickListener(activity);
		activity.infoList = (ScrollView)activity.infoView.findViewById(R.id.info_list);

		Bitmap infoTextBMP = BitmapFactory.decodeResource(activity.getResources(), R.drawable.info_text);
		int width = infoTextBMP.getWidth();
		int height = infoTextBMP.getHeight();

		// Width is about 80.6% of the screen, and the height keeps the source ratio by integer
		// division: 720 wide gives 580, so a 600x1000 source becomes 580x966.
		int newWidth = (int)(activity.screenWidth*0.80598956f);
		int newHeight = newWidth * height/width;
		Bitmap scaledInfoText = Bitmap.createScaledBitmap(infoTextBMP, newWidth, newHeight, true);
		Logger.log("PororoActivityInfo", " w : " + width);
		Logger.log("PororoActivityInfo", " h : " + height);

		Logger.log("PororoActivityInfo", " bitmapWidth : " + newWidth);
		Logger.log("PororoActivityInfo", " bitmapHeight : " + newHeight);

		// setAdjustViewBounds lets the image view take the scaled bitmap's aspect ratio inside the
		// scroll list.
		ImageView infoText = new ImageView(activity);
		infoText.setAdjustViewBounds(true);
		infoText.setImageBitmap(scaledInfoText);
		activity.infoList.addView(infoText);

		infoTextBMP.recycle();

		activity.handler.sendEmptyMessage(0);

	}
}
