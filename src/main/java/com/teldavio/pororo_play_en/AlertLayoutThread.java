/*
 * Builds the view for a PororoActivityAlert on its own thread and chooses the layout and message
 * image from the alert's mode, 0 to 6. Modes 0–2 also clear a first-run flag in user data and show
 * the tutorial text. Modes 3 and 5 use the alert layout, modes 4 and 6 use the reward layout, and
 * modes 3–6 log an analytics event. The thread writes view, screenWidth and container straight
 * into the alert, so those fields are only complete once message 0 has gone to the alert's
 * handler.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.analytics.agent.Analytics;

class AlertLayoutThread extends Thread
{
    final PororoActivityAlert alert;

    public void run()
    {
        LayoutInflater layoutinflater = (LayoutInflater)alert.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch(alert.mode)
        {
        // Modes 0–2 commit their first-run flag at once, before the layout is even inflated.
        case 0:
            alert.userDataEditor.putBoolean("first_call", false);
            alert.userDataEditor.commit();
            alert.view = layoutinflater.inflate(R.layout.alert, null);
            break;
        case 1:
            alert.userDataEditor.putBoolean("first_habit", false);
            alert.userDataEditor.commit();
            alert.view = layoutinflater.inflate(R.layout.alert, null);
            break;
            
        case 2:
            alert.userDataEditor.putBoolean("first_song", false);
            alert.userDataEditor.commit();
            alert.view = layoutinflater.inflate(R.layout.alert, null);
            break;
            
        case 3:
            alert.view = layoutinflater.inflate(R.layout.alert, null);
            break;

        case 4:
            alert.view = layoutinflater.inflate(R.layout.reward, null);
            break;
        case 5:
            alert.view = layoutinflater.inflate(R.layout.alert, null);
            break;

        case 6:
            alert.view = layoutinflater.inflate(R.layout.reward, null);
            break;
        }
        
        alert.screenWidth = alert.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int height = alert.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // on screens taller than 5:3, pad the rate layout with an empty view
        if((float)height / alert.screenWidth > 1.6666666F)
        {
            // Example: a 720×1280 screen has a ratio of about 1.78, so the spacer is 1280 − 720 ×
            // 1.6666666 ≈ 80 px tall.
            int spacerHeight = (int)(height - alert.screenWidth * 1.6666666F);
            View spacer = new View(alert);
            spacer.setLayoutParams(new LinearLayout.LayoutParams(alert.screenWidth, spacerHeight));
            LinearLayout linearlayout = (LinearLayout)alert.view.findViewById(R.id.rate);
            linearlayout.addView(spacer);
        }

        alert.container = (LinearLayout)alert.view.findViewById(R.id.message_layout);
        
        switch(alert.mode)
        {
        case 0:
        case 1:
        case 2:
            // The image width is a fixed share of the screen width: 0.6770833 × 720 ≈ 487 px for
            // the text images and 0.5859375 × 720 ≈ 421 px for the reward images.
            alert.addScaledImage((int)(alert.screenWidth * 0.6770833F), R.drawable.tutorial_text);
            break;
        case 3:
            alert.addScaledImage((int)(alert.screenWidth * 0.6770833F), R.drawable.alert_text);
            Analytics.logEvent("Pororo_Alert_Page_Not_Enought_Fish");
            break;
        case 4:
            alert.addScaledImage((int)(alert.screenWidth * 0.5859375F), R.drawable.free_150);
            Analytics.logEvent("Pororo_Alert_Page_First_Install_Free_150");
            break;
        case 5:
            alert.addScaledImage((int)(alert.screenWidth * 0.6770833F), R.drawable.max_text);
            Analytics.logEvent("Pororo_Alert_Page_Fish_Count_Limit_200");
            break;
        case 6:
            alert.addScaledImage((int)(alert.screenWidth * 0.5859375F), R.drawable.daily_40);
            Analytics.logEvent("Pororo_Alert_Page_Daily_Reward_40");
            break;

        default:
            break;
        }
        
        alert.container.setSoundEffectsEnabled(false);
        alert.container.setOnClickListener(alert);
        // This is sent last, after the click listener is attached, so whatever handles message 0
        // finds the finished view.
        alert.handler.sendEmptyMessage(0);
    }

    AlertLayoutThread(PororoActivityAlert pororoactivityalert)
    {
        super();
        alert = pororoactivityalert;
    }
}
