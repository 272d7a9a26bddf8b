/*
 * Timer task that turns each timer tick into a message (what 0, arg1 0) on a handler, so the work
 * runs on the handler's thread and not on the timer thread.
 */
package com.misadex.core;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class HandlerTimerTask extends TimerTask {
    final AdRegistry owner;
    protected Handler handler;

    public HandlerTimerTask(final AdRegistry owner, final Handler handler) {
       super();
       this.owner = owner;
       this.handler = handler;
    }

    @Override
    public void run() {
       final Message msg = Message.obtain(handler, 0, 0);
       handler.sendMessage(msg);
    }
}
