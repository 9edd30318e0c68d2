package io.draveza.service.main.event;

import io.draveza.service.main.SessionManager;

public class EventRecord {

    private int type, x, y, width, height, extra;
    private long time, stamp;
    private int[] positions;

    /**
     * The stamp is set only for type 8193; for every other type it stays 0.
     */
    public EventRecord(int type, long time, int width, int height, int x, int y) {
        this.type = type;
        this.time = time;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        // events of type 8193 also keep the session's action time
        if (this.type == 8193) {
            this.stamp = SessionManager.getInstance().getActionTime();
        }
    }

    /**
     * With this constructor, x and y remain 0.
     */
    public EventRecord(int type, long time, int width, int height) {
        this.type = type;
        this.time = time;
        this.width = width;
        this.height = height;
        if (this.type == 8193) {
            this.stamp = SessionManager.getInstance().getActionTime();
        }
    }

    public int getType() {
        return type;
    }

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
     * The array is stored as given, so later changes by the caller show through here.
     */
    public void setPositions(int extra, int[] positions) {
        this.extra = extra;
        this.positions = positions;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getExtra() {
        return this.extra;
    }

    /**
     * Null until setPositions is called.
     */
    public int[] getPositions() {
        return this.positions;
    }
}
