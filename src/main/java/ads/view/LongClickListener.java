package ads.view;

import android.view.View;

import app.ads.AdLog;
import app.ads.task.AdCommandTask;

/**
	 * 광고를 길게 누를 때 실행되는 리스너로, 위치 동의 철회 요청에 사용됨
	 */
	class LongClickListener implements View.OnLongClickListener {
		final FlippableView owner;
		
		LongClickListener(FlippableView owner) {
			this.owner = owner;
		}
		
		@Override
		public boolean onLongClick(View v) {
			AdLog.info("AdView", "위치 동의 철회 요청");


			// The result is stored so AdTouchListener skips the click on the following ACTION_UP.
			// Returning true consumes the long click.
			owner.locationRequested = new AdCommandTask(owner).execute();
			return owner.locationRequested;
		}
	}
