/*
 * Runs inside a GestureDetector on the host window. Each callback checks that the SDK is running,
 * builds an EventRecord from raw screen coordinates, dispatches it and returns false.
 */
package io.draveza.service.main.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.SessionManager;
import io.draveza.service.main.event.EventRecord;

/**
 * Turns the window's touches into EventRecords: a down (8193) at its raw screen point as event 7,
 * and a fling (8195) from the down point to the up point as event 6, under the down's time so
 * that ActionBuffer updates the same action. Nothing here may throw into the window.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Written by each recorded onDown and read by the next onFling. If onDown skipped because the
     * SDK was not running, it keeps the previous down's value, which is 0 at first.
     */
    private long downTime;

    public GestureListener(Context context) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        try {
            if (DravezaSdk.isRunning()) {
                downTime = SessionManager.getInstance().getActionTime();
                DravezaSdk.getInstance().dispatchEvent(7, new EventRecord(8193, downTime, (int) e.getRawX(), (int) e.getRawY()));
            }
        } catch (Throwable ignored) {
        }
        // Returning false leaves the touch unclaimed by this listener in the detector's result.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // The first event can be null, and then the fling is dropped instead of throwing.
            if (DravezaSdk.isRunning() && e1 != null) {
                DravezaSdk.getInstance().dispatchEvent(6, new EventRecord(8195, downTime,
                        (int) e1.getRawX(), (int) e1.getRawY(), (int) e2.getRawX(), (int) e2.getRawY()));
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
