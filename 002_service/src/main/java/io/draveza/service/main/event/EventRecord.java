/*
 * Holds one recorded input event: a numeric type, a time, a start point and, from the six-argument
 * constructor, an end point. For type 8193 either constructor also copies the action time from the
 * SessionManager singleton into stamp, once at construction. A scroll index and content-position
 * array can be attached afterwards through setContentPosition.
 */
package io.draveza.service.main.event;

import io.draveza.service.main.SessionManager;

public class EventRecord {

    private int type, endX, endY, x, y, scrollIndex;
    private long time, stamp;
    private int[] contentPosition;

    public EventRecord(int type, long time, int x, int y, int endX, int endY) {
        this.type = type;
        this.time = time;
        this.x = x;
        this.y = y;
        this.endX = endX;
        this.endY = endY;
        // events of type 8193 also keep the session's action time
        if (this.type == 8193) {
            this.stamp = SessionManager.getInstance().getActionTime();
        }
    }

    /**
     * With this constructor, endX and endY remain 0.
     */
    public EventRecord(int type, long time, int x, int y) {
        this.type = type;
        this.time = time;
        this.x = x;
        this.y = y;
        // Same rule as the other constructor, so stamp stays 0 for every other type.
        if (this.type == 8193) {
            this.stamp = SessionManager.getInstance().getActionTime();
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Changing the type here does not set or clear stamp, which was fixed when the object was
     * built.
     */
    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getStamp() {
        return stamp;
    }

    /**
     * Both values are set together, and the array reference is stored as given, so later changes
     * by the caller show through getContentPosition.
     */
    public void setContentPosition(int scrollIndex, int[] contentPosition) {
        this.scrollIndex = scrollIndex;
        this.contentPosition = contentPosition;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }

    public int getScrollIndex() {
        return this.scrollIndex;
    }

    /**
     * Null until setContentPosition is called.
     */
    public int[] getContentPosition() {
        return this.contentPosition;
    }
}
