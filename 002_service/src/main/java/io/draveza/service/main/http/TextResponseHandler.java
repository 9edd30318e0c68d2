/*
 * Adapts AsyncHttpResponseHandler to string bodies. The constructor sets the charset, and both
 * byte-array callbacks decode the body with decodeBody before calling the abstract string
 * overloads that subclasses implement. Decoding failures reach those overloads as a null string
 * rather than an exception.
 */
package io.draveza.service.main.http;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class TextResponseHandler extends AsyncHttpResponseHandler {

    public TextResponseHandler(String encoding) {
        super();
        setCharset(encoding);
    }

    @Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        // getCharset returns the encoding set in the constructor, unless a later setCharset call
        // has changed it.
        onSuccess(statusCode, headers, decodeBody(responseBytes, getCharset()));
    }

    @Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        onFailure(statusCode, headers, decodeBody(responseBytes, getCharset()), error);
    }

    static public String decodeBody(byte[] body, String encode) {
        String responseValue = null;
        try {
            responseValue = (body == null) ? null : new String(body, encode);
            // drop a leading byte order mark
            if (responseValue != null && responseValue.startsWith("\uFEFF"))
                responseValue = responseValue.substring(1);
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name is logged here, and null is returned.
            AsyncHttpClient.log.e("TextHttpRH", "Encoding response into string failed", e);
        }
        return responseValue;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
