/*
 * Maps two broadcast actions onto a boolean for one StateListener; getFilter builds the
 * IntentFilter that matches both, for use at registration.
 */
package app.ads.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns a pair of broadcasts into state changes: onAction gives true, offAction false.
 */
public class StateReceiver extends BroadcastReceiver {

	private final StateListener listener;
	private final String onAction;
	private final String offAction;

	public StateReceiver(StateListener listener, String onAction, String offAction) {
		this.listener = listener;
		this.onAction = onAction;
		this.offAction = offAction;
	}

	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter(onAction);
		filter.addAction(offAction);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored. A repeated broadcast passes the same value
		// again, so listeners must accept repeats.
		if (onAction.equals(intent.getAction()))
			listener.onStateChanged(true);
		else if (offAction.equals(intent.getAction()))
			listener.onStateChanged(false);
	}
}
