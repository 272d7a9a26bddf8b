/*
 * Handles a tap on one of the video dialog's popup buttons, chosen by the index given at
 * construction. It reports a click carrying the encoded button URL and pauses the video if it is
 * playing. YouTube links and URLs with the open-browser parameter then go to the dialog's
 * openBrowser. Any other URL opens in a full-screen LandingPageDialog stored on the dialog.
 */
package com.galsavan.ads;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PopupClickListener implements OnClickListener
{
	final VideoAdDialog player;
	private final int index;
	
	PopupClickListener(VideoAdDialog adDialog, int i)
	{
		player = adDialog;
		index = i;
	}
	
	@Override
    public void onClick(View v)
    {
        try
        {            	
            // The index must fall within getButtonUrls; an index out of range throws, and the
            // exception is only logged.
            String url = player.adData.getButtonUrls().get(index);
                     
            player.clickParams = "click_url=" + AdUtils.encodeUrl(url);
            
            player.reportClick();
            
            if (player.mediaPlayer != null && player.mediaPlayer.isPlaying())
            {
            	// The play image is shown so the control matches the paused state.
            	player.playButton.setImageBitmap(player.playBitmap);
            	player.mediaPlayer.pause();          		
            }
            
            Pattern p = Pattern.compile("^(https?:\\/\\/)((\\w+\\.)?(youtube.com)|(youtu.be))");
            Matcher m = p.matcher(url);            			

            Pattern p2 = Pattern.compile("galsavan_action_param=open_browser");
            Matcher m2 = p2.matcher(url);
            if (m.find() || m2.find())
            {
            	player.openBrowser(url);
            }
            else
            {          	            
            	LayoutParams parm = new LayoutParams();
            	parm.width = LayoutParams.MATCH_PARENT;
            	parm.height = LayoutParams.MATCH_PARENT;
            	
            	player.popupDialog = new LandingPageDialog(player.getContext());
            	player.popupDialog.load(player.adData, player.viewUtil, true, url);
            	player.popupDialog.setCancelable(false);
            	player.popupDialog.show();
            	// The full-size attributes are set after show(), so the landing page fills the
            	// screen.
            	player.popupDialog.getWindow().setAttributes(parm);
            }
        }
        catch (Exception ex)
        {
        	Log.e("AdSdk", "3D Popup Video AD CPC", ex);
        }
    }
}
