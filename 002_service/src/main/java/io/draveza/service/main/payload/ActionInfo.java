/*
 * One action's tag, code and [x, y] point for ActionInfoAdapter to write; the no-argument
 * constructor leaves all three null.
 */
package io.draveza.service.main.payload;

public class ActionInfo implements FlowItem {

    String tag;
    Integer code;
    int[] points;

    public ActionInfo() {
    }

    public ActionInfo(String tag, int code, int x, int y) {
        this.tag = tag;
        this.code = code;
        this.points = new int[] {x, y};
    }

    public String getTag() {
        return tag;
    }

    public int[] getPoints() {
        return points;
    }
}
