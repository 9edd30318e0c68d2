/*
 * Gson-mapped description of one view: its id, class name, size and top-left position, all fixed
 * by the constructor. Only top and left have getters, so the other fields reach callers only
 * through serialization.
 */
package io.draveza.model;

import com.google.gson.annotations.SerializedName;

public class ViewElement {
    @SerializedName("id")
    String elementId;
    @SerializedName("className")
    String className;
    @SerializedName("width")
    int width;
    @SerializedName("height")
    int height;
    @SerializedName("top")
    int top;
    @SerializedName("left")
    int left;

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
