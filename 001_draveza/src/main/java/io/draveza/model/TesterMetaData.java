/*
 * Gson-mapped tester metadata entry holding a name, its content and a type id taken from the JSON
 * field tester_meta_data_type_id, all read through getters.
 */
package io.draveza.model;

import com.google.gson.annotations.SerializedName;

public class TesterMetaData {
    @SerializedName("name")
    String name;
    @SerializedName("content")
    String content;
    @SerializedName("tester_meta_data_type_id")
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
