package io.draveza.model;

import a.a.a.a.b;

/**
 * Position and size of one view on the screen.
 */
public class ViewElement {
    @b(a="id")
    String elementId;
    @b(a="className")
    String className;
    @b(a="width")
    int width;
    @b(a="height")
    int height;
    @b(a="top")
    int top;
    @b(a="left")
    int left;

    /**
     * Takes top before left. Swapping them at a call site still compiles and goes unnoticed.
     */
    public ViewElement(String id, String className, int width, int height, int top, int left) {
        this.elementId = id;
        this.className = className;
        this.width = width;
        this.height = height;
        this.top = top;
        this.left = left;
    }

    public int getTop() { return top; }

    public int getLeft() {  return left;    }
}
