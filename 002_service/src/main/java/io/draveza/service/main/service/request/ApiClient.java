package io.draveza.service.main.service.request;

import android.content.Context;
import android.text.TextUtils;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.helper.Session;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import io.draveza.service.main.key.IDravezaAPI;
import io.draveza.service.main.key.TDCAPI;

import org.apache.http.entity.StringEntity;

/**
 * Two shared static clients: 122 resends get their own, and all other types share the default.
 * Settings and headers are applied to the shared instance on every call.
 */
public class ApiClient {
    private static SyncHttpClient defaultClient = new SyncHttpClient();
    private static SyncHttpClient sessionClient = new SyncHttpClient();

    private static AsyncHttpClient createClient(int actionType, IDravezaAPI endpoint) {
        AsyncHttpClient client;

        if (actionType == 122) {
            client = sessionClient;
        } else {
            client = defaultClient;
        }

        // Only TDCAPI endpoints carry a project key header; the shared client drops it for others.
        if (endpoint instanceof TDCAPI) {
            client.addHeader("TDCProjectKey", ((TDCAPI) endpoint).getTDCProjectKey());
        } else {
            client.removeHeader("TDCProjectKey");
        }

        if (client != null) {
            client.setMaxRetriesAndTimeout(0, 2000);
            client.setTimeout(20000);
        }

        client.addHeader("Connection", "Keep-Alive");

        return client;
    }

    public static void sendSession(int actionType, Session session, RequestParams params, ResponseHandlerInterface responseHandler) {
        String url = getSessionUrl(actionType, session.getApi(), session.getSessionId());

        AsyncHttpClient client = createClient(actionType, session.getApi());
        client.post(url, params, responseHandler);
    }

    public static void sendEntityToUrl(int actionType, Context context, IDravezaAPI endpoint, String sessionId, StringEntity entity, ResponseHandlerInterface responseHandler) {
        String url = getSessionUrl(actionType, endpoint, sessionId);

        AsyncHttpClient client = createClient(actionType, endpoint);
        client.post(context, url, entity, "application/json", responseHandler);
    }

    public static void sendEntity(int actionType, Context context, IDravezaAPI endpoint, StringEntity entity, ResponseHandlerInterface responseHandler) {
        String url = getUploadUrl(actionType, endpoint);

        AsyncHttpClient client = createClient(actionType, endpoint);
        client.post(context, url, entity, "application/json", responseHandler);
    }

    private static String getSessionUrl(int actionType, IDravezaAPI endpoint, String sessionId) {
        String url = "";

        // sessionId serves 120-123 and is ignored by the upload URLs.
        switch (actionType) {
            case 120:
                url = endpoint.getSessionOpenUrl(SessionManager.getInstance().deviceId, sessionId);
                break;

            case 121:
            case 122:
            case 123:
                url = endpoint.getSessionCloseUrl(SessionManager.getInstance().deviceId, sessionId);
                break;

            // Falls through into default, which only breaks, so the scroll URL is kept.
            case 129:
                url = endpoint.getUploadScrollScreenShotUrl(sessionId);
            default:
                break;
        }

        // Types without a session URL (124, 125, 127, 128) fall back to their upload URL; any
        // other type yields "".
        if (TextUtils.isEmpty(url)) {
            url = getUploadUrl(actionType, endpoint);
        }

        return url;
    }

    /**
     * Only four types map to a URL; every other code returns "".
     */
    private static String getUploadUrl(int actionType, IDravezaAPI endpoint) {
        String strUrl = "";

        switch (actionType) {
            case 124:
                strUrl = endpoint.getUploadScreenInfoUrl();
                break;

            case 125:
                strUrl = endpoint.getUploadScreenShotUrl();
                break;

            case 127:
                strUrl = endpoint.getUploadObjectScreenShotUrl();
                break;

            case 128:
                strUrl = endpoint.getUploadIconUrl();
                break;
        }

        return strUrl;
    }
}
