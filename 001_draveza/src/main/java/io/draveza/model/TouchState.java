package io.draveza.model;

import android.view.MotionEvent;

/**
 * Holds the events of one touch. pointerCount starts at 0, never null.
 */
public class TouchState {

    private Integer pointerCount;
    /**
     * The MotionEvent references are stored as given, not copied.
     */
    private MotionEvent downEvent;
    private MotionEvent upEvent;

    public TouchState() {
    pointerCount = 0;
    downEvent = null;
    upEvent = null;
}

    public Integer getPointerCount() {
        return pointerCount;
    }

    public void setPointerCount(int value) {
        pointerCount = value;
    }

    public MotionEvent getDownEvent() {
        return downEvent;
    }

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
