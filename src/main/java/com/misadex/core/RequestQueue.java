/*
 * Process-wide queue that limits how many runnables execute at once, each on its own new thread.
 * Callers enqueue work, and each runnable must call finish when done so that the next pending one
 * starts in first-in, first-out order.
 */
package com.misadex.core;

import java.util.ArrayList;

public class RequestQueue {
    private static RequestQueue instance;
    private ArrayList running;
    private ArrayList pending;

    public RequestQueue() {
        running = new ArrayList();
        pending = new ArrayList();
    }

    public static RequestQueue getInstance() {
        if (instance == null)
            instance = new RequestQueue();
        return instance;
    }

    /**
     * Only called from the synchronized methods, so both lists change under the queue's lock.
     */
    private void startNext() {
        if (pending.isEmpty())
            return;
        Runnable next = (Runnable) pending.get(0);
        pending.remove(0);
        running.add(next);
        Thread thread = new Thread(next);
        thread.start();
    }

    /**
     * With five runnables already running, a sixth stays pending until a finish call frees a slot.
     */
    public synchronized void enqueue(Runnable request) {
        pending.add(request);
        // At most five requests run at the same time.
        if (running.size() < 5)
            startNext();
    }

    /**
     * Starts at most one pending runnable for each finished one, which keeps the running count at
     * or below five.
     */
    public synchronized void finish(Runnable request) {
        running.remove(request);
        startNext();
    }
}
