/*
 * Sends form-encoded requests through one shared SyncHttpClient, so each request runs on the
 * caller's thread. Both send methods get the client from getClient. getClient returns null when no
 * SessionManager or api exists, and the send is then skipped. Otherwise it adds the TDC project
 * key header when the api is a TDCAPI and sets zero retries before handing the client back.
 */
package io.draveza.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import io.draveza.key.TDCAPI;

public class HttpRequests {
    private static SyncHttpClient client;

    static {
        client = new SyncHttpClient();
    }

    private static AsyncHttpClient getClient() {
        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager != null && sessionManager.api != null) {
            if (sessionManager.api instanceof TDCAPI) {
                TDCAPI tdcAPI = (TDCAPI)sessionManager.api;
                client.addHeader(TDCAPI.HTTP_HEADER_TDCPROJECTKEY, tdcAPI.getTDCProjectKey());
            }
            if (client != null) {
                client.setMaxRetriesAndTimeout(0, 2000);
            }
            return client;
        } else {
            return null;
        }
    }

    public static void postRequest(String uriString, RequestParams params, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client = getClient();
        // params must be non-null even when the send is skipped, because it is marked repeatable
        // before the client check.
        params.setHttpEntityIsRepeatable(true);
        if (client == null) {
            return;
        }
        client.post(uriString, params, responseHandler);
    }

    public static void postOnlineSession(String uriString, RequestParams params, ResponseHandlerInterface responseHandler) {
        AsyncHttpClient client = getClient();
        params.setHttpEntityIsRepeatable(true);
        if (client == null) {
            return;
        }
        // Uses HTTP PUT rather than POST, despite the method name.
        client.put(uriString, params, responseHandler);
    }
}
