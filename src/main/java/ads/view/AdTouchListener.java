package ads.view;

import app.ads.AdMessage;
import app.ads.adview.AdView;

import android.view.MotionEvent;
import android.view.View;

/**
	 * {@link FlippableView}에서는 클릭 시 {@link FlippableView#openUrl(String)} 를 실행
	 */
	class AdTouchListener implements View.OnTouchListener {
		
		final FlippableView owner;
		final long viewId;
		final AdMessage adMessage;
		
		AdTouchListener(FlippableView owner, long viewId, AdMessage message) {
			this.owner = owner;
			this.viewId = viewId;
			this.adMessage = message;
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			// Busy views and views whose id is not viewId are ignored, and only ACTION_UP counts
			// as a click.
			if (view instanceof AdView && !((AdView) view).isBusy()) {
				//View의 아이디 확인
				if (view.getId() == viewId) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						//길게 누르기로 요청이 처리되지 않았을 때
					 	if (!owner.locationRequested) {
					 		
					 		//클릭 url 열기
					 		if (adMessage.getClickUrl() != null && adMessage.getClickUrl().length() > 0)
					 			owner.openUrl(adMessage.getClickUrl());

					 		//onTouch에 의해서 광고 클릭 이벤트를 감지
					 		owner.handleAdClick();
					 		
							if (adMessage.getClickCommand() != null && adMessage.getClickCommand().length() > 0) {
								((AdView) view).sendCommand(adMessage.getClickCommand());
							}
					 	} else
					 		owner.locationRequested = false; // only this ACTION_UP belonged to the long press
					}
				}
			}
			// Returning false leaves the event unconsumed, so the view's own touch and long-click
			// handling still run.
			return false;
		}
		
	}
