package io.draveza.service.main.payload;

/**
 * position2 is the click point and position is the range set by setRange. Their getters are named
 * the other way around.
 */
public class ClickInfo implements FlowItem {
    int[] position;
    Integer code;
    int[] position2;
    String title;
    String name;
    Integer index;

    public ClickInfo() {
    }

    public ClickInfo(float x, float y, String title, String name, int index) {
        this.position2 = new int[] {(int) x, (int) y};
        this.title = title;
        this.name = name;
        // -1 means "no index". The field stays null and the adapter leaves out "i".
        if (index != -1) {
            this.index = index;
        }
    }

    /**
     * Writes into the existing array, so position2 must already exist. That holds only for objects
     * built with the five-argument constructor.
     */
    public void setPosition(int x, int y) {
        this.position2[0] = x;
        this.position2[1] = y;
    }

    public int[] getPosition() {
        return position2;
    }

    public int[] getRange() {
        return position;
    }

    /**
     * A null position leaves both code and the range unchanged. Otherwise only the first two
     * elements are copied, so an array shorter than two throws.
     */
    public void setRange(int code, int[] position) {
        if (position != null) {
            this.code = code;
            this.position = new int[] {position[0], position[1]};
        }
    }

    public Integer getCode() {
        return code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
