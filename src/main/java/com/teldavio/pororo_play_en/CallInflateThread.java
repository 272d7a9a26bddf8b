/*
 * Background thread that inflates the call layout into activity.animatedView and wires the decline
 * and answer buttons to the activity. It leaves attaching and showing the view to activity.handler
 * through two messages.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

class CallInflateThread extends Thread
{
	final PororoActivityCall activity;

	CallInflateThread(PororoActivityCall context)
	{
		this.activity = context;
	}

	@Override
	public void run() 
	{
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity.animatedView = inflater.inflate(R.layout.call,null);

		View declineButton = activity.animatedView.findViewById(R.id.btn_decline);
		declineButton.setOnClickListener(activity);

		View answerButton = activity.animatedView.findViewById(R.id.btn_answer);
		answerButton.setOnClickListener(activity);

		// The view stays hidden when message 0 attaches it, until message 1 shows it and slides it
		// in 200 ms later.
		activity.animatedView.setVisibility(View.INVISIBLE);

		activity.handler.sendEmptyMessage(0);
		activity.handler.sendEmptyMessageDelayed(1, 200);

	}
}
