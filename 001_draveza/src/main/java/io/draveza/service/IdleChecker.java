/*
 * Tracks a set of live objects by identity and, when the last one is removed, starts a thread that
 * sleeps lifeCycleLimit milliseconds and then calls the listener's onIdle only if nothing was
 * added meanwhile and the set is still empty. add and remove are synchronized; lastAddTime is
 * volatile because the sleeping thread reads it.
 */
package io.draveza.service;

import java.util.ArrayList;

public class IdleChecker implements Runnable {

    ArrayList<Object> items = new ArrayList<>(10);

    volatile long lastAddTime;

    private IdleListener callback;

    public IdleChecker(IdleListener callback) {
        this.callback = callback;
    }

    /**
     * Compares by identity, not equals, so a duplicate is ignored and does not refresh
     * lastAddTime.
     */
    public synchronized void add(Object item) {
        for (Object compareItem : items) {
            if (item == compareItem) {
                return;
            }
        }

        lastAddTime = System.currentTimeMillis();
        items.add(item);
    }

    public synchronized void remove(Object item) {
        // Only a removal that actually empties the list starts a timer, so each emptying gets its
        // own thread.
        if(items.remove(item)) {
            if(items.size() == 0)
                new Thread(this).start();
        }
    }

    @Override
    public void run() {
        try {
            int timeout = SessionManager.getInstance().lifeCycleLimit;
            Thread.sleep(timeout);
            // Example: timeout 5000, last add at t=1000, thread wakes at t=7000, so 6000 > 5000
            // and the idle check goes on; an add at t=3000 would give 4000, so no callback.
            if (System.currentTimeMillis() - lastAddTime > timeout) {
                synchronized (this) {
                    if (items.size() != 0) {
                        return;
                    }
                }

                if (this.callback != null) {
                    this.callback.onIdle();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
