/*
 * Holds one gesture code together with the two MotionEvents it was built from. The code starts at
 * GESTURE_DEFAULT and both events start null until their setters run.
 */
package io.draveza.model;

import android.view.MotionEvent;

public class DravezaGesture {

    /**
     * The swipe codes 1 to 4 follow the same order (up, down, right, left) as the swipeDirection
     * values taken by DravezaActionFlowItem's swipe constructor.
     */
    public static final int GESTURE_DEFAULT = 0;
    public static final int GESTURE_SWIPE_UP = 1;
    public static final int GESTURE_SWIPE_DOWN = 2;
    public static final int GESTURE_SWIPE_RIGHT = 3;
    public static final int GESTURE_SWIPE_LEFT = 4;
    /**
     * Long press and double tap have no matching type in DravezaActionFlowItem; its swipe
     * constructor leaves type 0 for them.
     */
    public static final int GESTURE_LONG_PRESS = 5;
    public static final int GESTURE_DOUBLE_TAP = 6;

    private Integer mGesture = GESTURE_DEFAULT;
    /**
     * The setters store the given references as they are. Callers of getMotionEvent1 and
     * getMotionEvent2 must handle null when nothing has been set.
     */
    private MotionEvent mE1 = null;
    private MotionEvent mE2 = null;

    public Integer getGesture() {
        return mGesture;
    }

    public void setGesture(int gesture) {
        mGesture = gesture;
    }

    public MotionEvent getMotionEvent1(){
        return mE1;
    }

    public void setMotionEvent1(MotionEvent e1){
        mE1 = e1;
    }

    public MotionEvent getMotionEvent2() {
        return mE2;
    }

    public void setMotionEvent2(MotionEvent e2) {
        mE2 = e2;
    }
}
