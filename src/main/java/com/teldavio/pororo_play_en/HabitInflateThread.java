/*
 * Background thread that builds the habit screen. It inflates the habit layout into contentRoot,
 * pads tall displays with spacer views, and routes the habit buttons by the first_habit flag. It
 * also stores the views the activity later updates and scales the minus icon to the screen width.
 * HabitMessageHandler reads these activity fields (contentRoot, screenWidth, titleImage,
 * container, numberViews, animatedIcon) when it handles message 0. That message is sent only at
 * the very end, so every field must be set before that line.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

class HabitInflateThread extends Thread
{
	final PororoActivityHabit activity;

	HabitInflateThread(PororoActivityHabit context)
	{
		this.activity = context;
	}

	@Override
	public void run() 
	{
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated with a null parent, so contentRoot stands alone until the handler adds it as
		// content.
		activity.contentRoot = (ViewGroup)inflater.inflate(R.layout.habit,null);

		// The handler later sizes the banner from screenWidth.
		activity.screenWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		// The height is used only locally, to decide on the spacers and size them.
		int deviceHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();

		// Spacers are added only for screens taller than 1.6666666 times their width: 480x854
		// gives 854/480 ≈ 1.78 and gets them, while 600x960 gives 1.6 and does not.
		if ( (float)deviceHeight/activity.screenWidth > 1.6666666f )
		{
			// The height surplus over width*1.6666666 is halved for the top, bottom and two title
			// spacers: for 480x854, (854 - ≈800) / 2 truncates to 27 pixels.
			int rateOnTopAndBottom = (int)((deviceHeight-activity.screenWidth*1.6666666f)/2.0f);
			View writeSpace = new View(activity);
			LinearLayout.LayoutParams hidingParam = new LinearLayout.LayoutParams(activity.screenWidth,rateOnTopAndBottom);
			writeSpace.setLayoutParams(hidingParam);

			LinearLayout topRateArea = (LinearLayout)activity.contentRoot.findViewById(R.id.top_rate);
			topRateArea.addView(writeSpace);

			// Each area needs a fresh View, because a view can be added to only one parent.
			writeSpace = new View(activity);
			hidingParam = new LinearLayout.LayoutParams(activity.screenWidth,rateOnTopAndBottom);
			writeSpace.setLayoutParams(hidingParam);

			LinearLayout bottomRateArea = (LinearLayout)activity.contentRoot.findViewById(R.id.bottom_rate);
			bottomRateArea.addView(writeSpace);

			// bar_rate gets the whole surplus rather than half: 54 pixels for 480x854.
			int rateOfBar = (int)(deviceHeight - activity.screenWidth*1.6666666f);
			writeSpace = new View(activity);
			hidingParam = new LinearLayout.LayoutParams(activity.screenWidth,rateOfBar);
			writeSpace.setLayoutParams(hidingParam);

			LinearLayout barRateArea = (LinearLayout)activity.contentRoot.findViewById(R.id.bar_rate);
			barRateArea.addView(writeSpace);


			writeSpace = new View(activity);
			hidingParam = new LinearLayout.LayoutParams(activity.screenWidth,rateOnTopAndBottom);
			writeSpace.setLayoutParams(hidingParam);

			LinearLayout habitTitleTopArea = (LinearLayout)activity.contentRoot.findViewById(R.id.habit_title_top_rate);
			habitTitleTopArea.addView(writeSpace);

			writeSpace = new View(activity);
			hidingParam = new LinearLayout.LayoutParams(activity.screenWidth,rateOnTopAndBottom);
			writeSpace.setLayoutParams(hidingParam);

			LinearLayout habitTitleBottomArea = (LinearLayout)activity.contentRoot.findViewById(R.id.habit_title_bottom_rate);
			habitTitleBottomArea.addView(writeSpace);
		}

		// Until "first_habit" is cleared, habit buttons go to firstHabitListener instead of the activity.
		// A missing key counts as true.
		if ( activity.userData.getBoolean("first_habit", true) ) 
		{

			activity.contentRoot.findViewById(R.id.btn_getup).setOnClickListener(activity.firstHabitListener);	

			activity.contentRoot.findViewById(R.id.btn_brushyourteeth).setOnClickListener(activity.firstHabitListener);	

			activity.contentRoot.findViewById(R.id.btn_cleanup).setOnClickListener(activity.firstHabitListener);	

			activity.contentRoot.findViewById(R.id.btn_gopotty).setOnClickListener(activity.firstHabitListener);	

			activity.contentRoot.findViewById(R.id.btn_takeashower).setOnClickListener(activity.firstHabitListener);	

			activity.contentRoot.findViewById(R.id.btn_eatit).setOnClickListener(activity.firstHabitListener);	

			activity.contentRoot.findViewById(R.id.btn_washup).setOnClickListener(activity.firstHabitListener);	

			activity.contentRoot.findViewById(R.id.btn_gotosleep).setOnClickListener(activity.firstHabitListener);

		}
		else
		{
			activity.contentRoot.findViewById(R.id.btn_getup).setOnClickListener(activity);	

			activity.contentRoot.findViewById(R.id.btn_brushyourteeth).setOnClickListener(activity);	

			activity.contentRoot.findViewById(R.id.btn_cleanup).setOnClickListener(activity);	

			activity.contentRoot.findViewById(R.id.btn_gopotty).setOnClickListener(activity);	

			activity.contentRoot.findViewById(R.id.btn_takeashower).setOnClickListener(activity);	

			activity.contentRoot.findViewById(R.id.btn_eatit).setOnClickListener(activity);	

			activity.contentRoot.findViewById(R.id.btn_washup).setOnClickListener(activity);	

			activity.contentRoot.findViewById(R.id.btn_gotosleep).setOnClickListener(activity);
		}

		// Back and shop always go to the activity, whatever the first_habit flag holds.
		activity.contentRoot.findViewById(R.id.btn_back).setOnClickListener(activity);	

		activity.contentRoot.findViewById(R.id.btn_shop).setOnClickListener(activity);	

		activity.titleImage = (ImageView)activity.contentRoot.findViewById(R.id.habit_title_image);
		activity.container = (LinearLayout)activity.contentRoot.findViewById(R.id.title_background);


		// Array order follows the ids, from number10000 at index 0 to number00001 at index 4, so
		// numberViews must already have at least five slots.
		activity.numberViews[0] = (ImageView)activity.contentRoot.findViewById(R.id.number10000);
		activity.numberViews[1] = (ImageView)activity.contentRoot.findViewById(R.id.number01000);
		activity.numberViews[2] = (ImageView)activity.contentRoot.findViewById(R.id.number00100);
		activity.numberViews[3] = (ImageView)activity.contentRoot.findViewById(R.id.number00010);
		activity.numberViews[4] = (ImageView)activity.contentRoot.findViewById(R.id.number00001);

		Bitmap minusBMP = BitmapFactory.decodeResource(activity.getResources(), R.drawable.n_minus);
		int width = minusBMP.getWidth();
		int height = minusBMP.getHeight();
		// Icon width is screenWidth * 0.072916665 truncated, and the height keeps the bitmap's
		// aspect ratio by integer division: at 720 wide, a 70x80 bitmap becomes 52 wide and
		// 52*80/70 = 59 high.
		int newWidth = (int)(activity.screenWidth*0.072916665f);
		int newHeight = newWidth*height/width;
		Bitmap scaledMinus = Bitmap.createScaledBitmap(minusBMP, newWidth, newHeight, true);
		activity.animatedIcon = (ImageView)activity.contentRoot.findViewById(R.id.fish_minus);
		activity.animatedIcon.setBackgroundColor(Color.TRANSPARENT);
		activity.animatedIcon.setImageBitmap(scaledMinus);
		// createScaledBitmap can return the source itself when the size already matches, so the
		// source is recycled only when a separate bitmap was made, never the one now displayed.
		if (scaledMinus != minusBMP)
			minusBMP.recycle();
		
		// Message 0 is the only code HabitMessageHandler acts on; it attaches contentRoot from the
		// handler's thread.
		activity.handler.sendEmptyMessage(0);

	}
}
