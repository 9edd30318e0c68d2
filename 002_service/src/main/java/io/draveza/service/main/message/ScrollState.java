/*
 * Tracks the scrolling of one source object, identified by its identity hash. It keeps type, name,
 * scroll, visible and content heights, the current page index and offset, a running accumulator,
 * and finished and paused flags. addScrollHeight builds a list of cumulative heights, one per page
 * index, and getScrollYForPos reads it back with 0 for indices out of range. deleteFiles deletes
 * any attached files and empties the list.
 */
package io.draveza.service.main.message;

import io.draveza.service.main.support.ErrorReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScrollState {

    private String name;
    private int type;
    private int scrollHeight;
    private int visibleHeight;
    private int identity;
    private ArrayList<Integer> heights;
    private int pageIndex = 0;
    private int offsetY;
    private boolean finished = false;
    private boolean paused = false;
    private int contentHeight;
    private int accumulated = 0;
    private Object source;
    private List<File> files;

    public ScrollState(int type, String name, Object obj) {
        this.type = type;
        this.name = name;
        this.source = obj;
        this.heights = new ArrayList<>();
        // identityHashCode ignores any overridden hashCode, so the value follows the object
        // instance, though two distinct objects can share a value.
        this.identity = System.identityHashCode(obj);
    }

    public Object getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getScrollHeight() {
        return scrollHeight;
    }

    public void setScrollHeight(int scrollHeight) {
        this.scrollHeight = scrollHeight;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    public void setVisibleHeight(int visibleHeight) {
        this.visibleHeight = visibleHeight;
    }

    public int getIdentity() {
        return this.identity;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Running total of every diff passed in, never reset in this class. Example: accumulate(30)
     * returns 30, then accumulate(-10) returns 20.
     */
    public int accumulate(int diff) {
        this.accumulated += diff;
        return this.accumulated;
    }

    /**
     * Example: with heights [100, 250], index 1 gives 250, while index 2 or -1 gives 0.
     */
    public int getScrollYForPos(int pageIndex) {
        int value = 0;
        try {
            if (heights.size() - 1 < pageIndex || pageIndex <=  -1) {
                value = 0;
            } else {
                value = heights.get(pageIndex);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getScrollYHeightForPos", e);
        }
        return value;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    /**
     * Appends only when index equals the current size, so entries arrive in order and a repeated
     * or skipped index is ignored. Example: adding 100 at index 0 and then 150 at index 1 stores
     * [100, 250].
     */
    public void addScrollHeight(int index, int scrollY) {
        try {
            // heights are cumulative: each entry adds to the previous one
            if (heights.size() == index) {
                int value = 0;
                if (heights.size() != 0) {
                    value = heights.get(index - 1);
                }
                heights.add(value + scrollY);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("addScrollHeight", e);
        }
    }

    public int getHeightCount() {
        if (heights != null) {
            return heights.size();
        }
        return  0;
    }

    public List<File> getFiles() {
        return files;
    }

    /**
     * Deletes each file and then empties the list; a null or empty list is left alone.
     */
    public void deleteFiles() {
        if (files != null && !files.isEmpty()) {
            int length = files.size();
            for (int i = 0; i < length; i++) {
                files.get(i).delete();
            }
            files.clear();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
