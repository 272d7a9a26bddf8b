/*
 * Dialog button handler that places a phone call to the number held in the ad's link data, after
 * reporting the click. With click mode "2", the call starts only when the view's click count
 * equals 2; any other mode calls at once. A "coververtical" transition then applies the slide-up
 * animation, looked up by name in the app's resources.
 */
package com.galsavan.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class CallAdClickListener implements OnClickListener
{
	final AdLayoutView view;
	
	CallAdClickListener(AdLayoutView adLayoutView)
	{
		view = adLayoutView;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			String dialUri = String.format("tel:%s", view.adData.getLinkData());
			// ACTION_CALL places the call directly, without a dialer confirmation step; link data
			// 0212345678 gives tel:0212345678.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(dialUri));

			// ApplicationContext 로 호출을 하면 FLAG_ACTIVITY_NEW_TASK 가 붙어야 함
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				view.reportClick();
				
				// 클릭 모드가 "2" 이면 클릭 횟수가 2 일 때만 전화 연결
				if (view.adData.getClickMode().equals("2"))
				{
					if (view.clickCount == 2)
					{						
						view.getContext().getApplicationContext().startActivity(intent);	
					}
				}
				// 그 외에는 무조건 호출
				else
				{
					view.getContext().getApplicationContext().startActivity(intent);
				}

				if (view.adData.getTransition().equals("coververtical"))
				{
					((Activity)view.getContext()).overridePendingTransition(view.getContext().getResources().getIdentifier("galsavan_slide_up", "anim", view.getContext().getPackageName()), 0);
				}
			}
			catch (Exception ex)
			{
				Log.e("AdSdk", "click Call AD CPC", ex);
			}
		}
		catch (Exception ex)
		{
			Log.e("AdSdk", "click alert AD CPC", ex);
		}
	}
}
