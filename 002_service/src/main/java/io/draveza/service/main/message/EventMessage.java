/*
 * Immutable type and value pair that can sit in an action flow as a FlowItem, and JsonSerializer
 * sends it to TypeValueAdapter. The constructor checks nothing, so either string may be null.
 */
package io.draveza.service.main.message;

import io.draveza.service.main.payload.FlowItem;

/**
 * A type and a value string, written by TypeValueAdapter as "t" and "v".
 */
public class EventMessage implements FlowItem {

    private String type;
    private String value;

    public EventMessage(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
