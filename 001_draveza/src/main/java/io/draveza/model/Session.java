package io.draveza.model;

import a.a.a.a.b;

public class Session {
    @b(a = "id")
    int id;

    @b(a = "access_token")
    String accessToken;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Accessor names keep the underscore of the "access_token" key, while the field is
     * camel-cased.
     */
    public String getAccess_token() {
        return accessToken;
    }

    public void setAccess_token(String access_token) {
        this.accessToken = access_token;
    }
}
