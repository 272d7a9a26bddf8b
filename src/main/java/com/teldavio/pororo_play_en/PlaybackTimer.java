/*
 * Runs as a background thread that polls until the player is released. While active and not
 * paused, it calls the player's PointOverListener once the current clip reaches its end point. LG
 * devices are checked against a wall-clock deadline and others against the media position. When
 * inactive or paused, the thread sleeps 100 ms between checks.
 */
package com.teldavio.pororo_play_en;

public class PlaybackTimer extends Thread
{
	private volatile boolean active = false;
	final PororoPlayer player;
	private Integer targetPosition = -1;
	private long targetTime = 0;

	PlaybackTimer(PororoPlayer p)
	{
		player = p;
		setPriority(3);
	}
	
	public void deactivate()
	{
		active = false;
	}
	
	public void setTargetPosition(int pos)
	{
		synchronized(this)
		{
			targetPosition = pos;
		}
	}

	public void setTargetTimeFromSequence(int[][] sequence)
	{
		// The deadline is the clip length plus 300 ms: for the pair [2000, 5000] it falls 3300 ms
		// from now.
		targetTime = System.currentTimeMillis() + sequence[0][1] - sequence[0][0] + 300;
	}
	
	public void activate()
	{
		active = true;
	}
	
	@Override
	public void run()
	{
		while(!player.released)
		{
			try
			{
				if(active && !player.paused)
				{
					if(player.sequenceProvider.isLgDevice)
					{
						if (System.currentTimeMillis() >= targetTime)
						{
							player.pointOverListener.onPointOver();
						}
					}
					else
					{
						synchronized(this)
						{
							if (targetPosition != -1 && player.mediaPlayer.getCurrentPosition() >= targetPosition)
							{
								player.pointOverListener.onPointOver();
							}
						}
					}
				}
				else
				{
					try
					{
						sleep(100);
					}
					catch (InterruptedException e1)
					{
					}
				}
			}
			catch (IllegalStateException e)
			{
			}
		}
	}
}
