/*
 * Click handler that calls a(1) and then c_() on downloadRemoteService, and afterwards removes
 * cellularApprovalView from the layout with GONE.
 */
package com.teldavio.pororo_play_en;

import android.view.View;

class HideViewClickListener implements View.OnClickListener
{
	final PororoActivityMain activity;

	HideViewClickListener(PororoActivityMain context)
	{
		this.activity = context;
	}

	public void onClick(View view)
	{
		activity.downloadRemoteService.a(1);
		activity.downloadRemoteService.c_();
		activity.cellularApprovalView.setVisibility(View.GONE);
	}
}
