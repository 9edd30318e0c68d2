/*
 * Mutable holder for one touch, made of a gesture code and the down and up MotionEvents, each
 * replaced through a plain setter.
 */
package io.draveza.model;

import android.view.MotionEvent;

/**
 * Holds the gesture code of one touch and its events. gesture starts at 0, never null.
 */
public class TouchState {

    private Integer gesture;
    private MotionEvent downEvent;
    private MotionEvent upEvent;

    public TouchState() {
    gesture = 0;
    downEvent = null;
    upEvent = null;
}

    /**
     * Returns a boxed Integer, but the setter only accepts an int, so callers can unbox it
     * directly.
     */
    public Integer getGesture() {
        return gesture;
    }

    public void setGesture(int value) {
        gesture = value;
    }

    public MotionEvent getDownEvent() {
        return downEvent;
    }

    /**
     * Stores the event reference as given without making a copy; the up event is handled the same
     * way.
     */
    public void setDownEvent(MotionEvent downEvent) {
        this.downEvent = downEvent;
    }

    public MotionEvent getUpEvent() {
        return upEvent;
    }

    public void setUpEvent(MotionEvent upEvent) {
        this.upEvent = upEvent;
    }

}
