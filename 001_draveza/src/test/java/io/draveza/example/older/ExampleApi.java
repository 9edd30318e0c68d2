/*
 * ExampleApi reads baseUrl on every call, so a test must set it before the SDK makes any request.
 */
package io.draveza.example.older;

import io.draveza.key.DravezaAPI;

/** The example app's own API: the collector it uploads to is given by the run. */
public class ExampleApi extends DravezaAPI {
    public static String baseUrl;

    public ExampleApi() {
        super("example-api-key");
    }

    @Override
    public String getBaseURL() {
        return baseUrl;
    }
}
