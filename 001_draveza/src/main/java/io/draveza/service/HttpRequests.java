package io.draveza.service;

import a.b.a.a.b;
import a.b.a.a.d;
import a.b.a.a.o;
import a.b.a.a.s;

import io.draveza.key.TDCAPI;

public class HttpRequests {
    /**
     * One client is created when the class loads and shared by all requests.
     */
    private static s client;

    static {
        client = new s();
    }

    private static b getClient() {
        // Returns null when there is no instance or no api. Callers then send nothing.
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager != null && sessionManager.api != null) {
            // Only TDCAPI passes its project key to the client, and it does so on every lookup.
            if (sessionManager.api instanceof TDCAPI) {
                TDCAPI tdcAPI = (TDCAPI)sessionManager.api;
                client.a("TDCProjectKey", tdcAPI.getTDCProjectKey());
            }
            if (client != null) {
                client.a(0, 2000);
            }
            return client;
        } else {
            return null;
        }
    }

    public static void postRequest(String uriString, o params, d responseHandler) {
        b client = getClient();
        // Applied to the parameters before the null check, so it runs even when nothing is sent.
        params.a(true);
        if (client == null) {
            return;
        }
        client.a(uriString, params, responseHandler);
    }

    public static void postOnlineSession(String uriString, o params, d responseHandler) {
        b client = getClient();
        params.a(true);
        if (client == null) {
            return;
        }
        client.b(uriString, params, responseHandler);
    }
}
