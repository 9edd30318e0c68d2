/*
 * Carries one tester metadata entry as a name and content string plus an int type id, with Gson
 * keys "name", "content" and "tester_meta_data_type_id".
 */
package io.draveza.model;

import com.google.gson.annotations.SerializedName;

public class DravezaTesterMetaData {
    /**
     * STRING, INTEGER and BOOLEAN (1, 2, 3) sit beside testerMetaDataTypeId, but nothing here
     * checks the id against them, and content stays a String whatever the id is.
     */
    public static final int STRING = 1;
    public static final int INTEGER = 2;
    public static final int BOOLEAN = 3;

    @SerializedName(value = "name")
    String name;
    @SerializedName(value = "content")
    String content;
    @SerializedName(value = "tester_meta_data_type_id")
    int testerMetaDataTypeId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The snake_case accessor names mirror the JSON key, while the field itself is camelCase.
     */
    public int getTester_meta_data_type_id() {
        return testerMetaDataTypeId;
    }

    public void setTester_meta_data_type_id(int tester_meta_data_type_id) {
        this.testerMetaDataTypeId = tester_meta_data_type_id;
    }
}
