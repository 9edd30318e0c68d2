/*
 * A JSON response handler that routes every outcome to two overridable methods: the JSONObject
 * onSuccess and the string-body onFailure. Its final overrides turn array or plain-string
 * successes into failures and fold both JSON error variants into the string onFailure, so
 * subclasses only handle those two.
 */
package io.draveza.service;

import android.util.Log;

import org.apache.http.Header;
import org.json.JSONObject;

public class ResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	protected Object userData;
    public ResponseHandler() {
    	// Only this no-arg constructor turns on synchronous mode; the userData constructor leaves
    	// the library default.
    	setUseSynchronousMode(true);
    }
    public ResponseHandler(Object userData) {
    	this.userData = userData;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    	Log.w("DravezaHttpResponseHandler", "onSuccess(int, Header[], JSONObject) was not overriden, but callback was received");
    }
    
    @Override
	public void onFailure(int statusCode, Header[] headers,String res, Throwable t) {
    	Log.w("DravezaHttpResponseHandler", "onFailure callback was received : "+t.getMessage());
	}	    
    
    @Override
    public final void onSuccess(int statusCode, Header[] headers, org.json.JSONArray response) {
    	// A successful reply that is a JSON array, not an object, is treated as an error with a
    	// generic exception.
    	onFailure(statusCode, headers, response.toString(), new Exception("error responsed"));
    }
    
    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
    	// The same applies to a successful reply whose body is not JSON at all.
    	onFailure(statusCode, headers, responseString, new Exception("error responsed"));
    }
    
	@Override
	public final void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
		// A null error body becomes an empty string, so overriders never get null for res.
		String res = "";
		if(errorResponse!=null)
			res = errorResponse.toString();
		onFailure(statusCode, headers, res, t);
	}
	
	@Override
	public final void onFailure(int statusCode, Header[] headers, Throwable t, org.json.JSONArray errorResponse) {
		String res = "";
		if(errorResponse!=null)
			res = errorResponse.toString();
		onFailure(statusCode, headers, res, t);
	}
}
