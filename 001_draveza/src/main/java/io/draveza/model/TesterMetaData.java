package io.draveza.model;

import a.a.a.a.b;

/**
 * Read-only holder. typeId is an int code, kept as given.
 */
public class TesterMetaData {
    @b(a = "name")
    String name;
    @b(a = "content")
    String content;
    @b(a = "tester_meta_data_type_id")
    int typeId;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getTypeId() {
        return typeId;
    }
}
