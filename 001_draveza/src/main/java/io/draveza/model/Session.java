/*
 * Holds a session's numeric id and access token, which Gson fills from the JSON keys "id" and
 * "access_token" through the annotated fields.
 */
package io.draveza.model;

import com.google.gson.annotations.SerializedName;

public class Session {
    @SerializedName("id")
    int id;

    @SerializedName("access_token")
    String accessToken;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccess_token() {
        return accessToken;
    }

    public void setAccess_token(String access_token) {
        this.accessToken = access_token;
    }
}
