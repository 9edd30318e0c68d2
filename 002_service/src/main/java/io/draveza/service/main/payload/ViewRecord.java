/*
 * Holds one view's geometry and text for ViewRecordAdapter: origin [x, y], extent [width, height],
 * depth, target, label, and an optional index with padding.
 */
package io.draveza.service.main.payload;

public class ViewRecord implements FlowItem {
    String label;
    String target;
    int[] extent;
    int[] padding;
    int[] margin;
    int[] origin;
    Integer index;
    int depth;

    public ViewRecord() {
    }

    public ViewRecord(float x, float y, float width, float height, int depth, String label, String target) {
        // The float arguments are cast to int, which drops the fraction, so 12.9 becomes 12.
        this.origin = new int[] {(int) x, (int) y};
        this.label = label;
        this.target = target;
        this.depth = depth;
        this.extent = new int[] {(int) width, (int) height};
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int[] getExtent() {
        return extent;
    }

    public int[] getPadding() {
        return padding;
    }

    /**
     * index and padding are set together. The array is stored as given, not copied, so later
     * changes by the caller show up here.
     */
    public void setIndexPadding(int index, int[] padding) {
        this.index = index;
        this.padding = padding;
    }

    public int[] getMargin() {
        return margin;
    }

    public int[] getOrigin() {
        return origin;
    }

    public int getDepth() {
        return depth;
    }
}
