package io.draveza.service.main.service.request;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for all callbacks here. Only a JSONObject body reaches onSuccess; every other shape is
 * routed to the four-argument onFailure.
 */
public class ResponseHandler extends JsonHttpResponseHandler {

    public ResponseHandler() {
        super();

        // RequestThread sleeps and re-queues inside callbacks, which expects them on the request
        // thread.
        setUseSynchronousMode(true);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Do nothing, override to handle case
    }

    /**
     * final so subclasses cannot treat an array or plain-string reply as success.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        onFailure(statusCode, headers, response.toString(), new Exception("error responsed"));
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        onFailure(statusCode, headers, responseString, new Exception("error responsed"));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Do nothing, override to handle case
    }

    /**
     * A null error body becomes "" so overrides never see null.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        String response = "";

        if (errorResponse != null) {
            response = errorResponse.toString();
        }

        onFailure(statusCode, headers, response, throwable);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        String response = "";

        if (errorResponse != null) {
            response = errorResponse.toString();
        }

        onFailure(statusCode, headers, response, throwable);
    }
}
