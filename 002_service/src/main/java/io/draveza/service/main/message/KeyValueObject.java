/*
 * Holds a key, a value and a data object as a FlowItem payload, serialized by
 * KeyValueObjectAdapter.
 */
package io.draveza.service.main.message;

import io.draveza.service.main.payload.FlowItem;

public class KeyValueObject implements FlowItem {
    private String key;
    private String value;
    private Object data;

    public KeyValueObject() {
    }

    public KeyValueObject(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }
}
