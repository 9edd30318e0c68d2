/*
 * Pairs an int type tag with an untyped value that callers cast according to the tag.
 */
package io.draveza.service.main.event;

public class TypedValue {

    private int type;
    private Object value;

    public TypedValue(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
