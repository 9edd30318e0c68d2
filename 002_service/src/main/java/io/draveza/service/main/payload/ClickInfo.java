package io.draveza.service.main.payload;

/**
 * position is the click point and range is the range set by setRange.
 */
public class ClickInfo implements FlowItem {
    int[] range;
    Integer code;
    int[] position;
    String title;
    String name;
    Integer index;

    public ClickInfo() {
    }

    public ClickInfo(float x, float y, String title, String name, int index) {
        this.position = new int[] {(int) x, (int) y};
        this.title = title;
        this.name = name;
        // -1 means "no index". The field stays null and the adapter leaves out "i".
        if (index != -1) {
            this.index = index;
        }
    }

    /**
     * Writes into the existing array, so position must already exist. That holds only for objects
     * built with the five-argument constructor.
     */
    public void setPosition(int x, int y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    public int[] getPosition() {
        return position;
    }

    public int[] getRange() {
        return range;
    }

    /**
     * A null range leaves both code and the stored range unchanged. Otherwise only the first two
     * elements are copied, so an array shorter than two throws.
     */
    public void setRange(int code, int[] range) {
        if (range != null) {
            this.code = code;
            this.range = new int[] {range[0], range[1]};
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
