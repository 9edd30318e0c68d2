/*
 * Builds the URLs of each server endpoint for the main service. Each getter appends, to
 * ApiUrls.apiBaseUrl, a path filled from an ApiUrls pattern with the raw apikey, plus device and
 * session ids or a screen id where the pattern takes them. getAPIKey hands back the same key
 * unchanged.
 */
package io.draveza.service.main.key;

import io.draveza.service.main.support.ApiUrls;

import java.io.Serializable;

public class DravezaAPI implements IDravezaAPI, Serializable {

    /**
     * Public and mutable, and every getter reads it at call time, so changing it alters every URL
     * built afterwards.
     */
    public String apikey;

    public DravezaAPI(String apikey) {
        this.apikey = apikey;
    }

    public String getAPIKey() {
        return apikey;
    }

    public String getBaseURL() {
        return ApiUrls.apiBaseUrl;
    }

    public String getUploadScreenShotUrl() {
        return getBaseURL() + String.format(ApiUrls.viewPathFormat, apikey);
    }

    public String getUploadObjectScreenShotUrl() {
        return getBaseURL() + String.format(ApiUrls.outPathFormat, apikey);
    }

    public String getSessionOpenUrl(String deviceId  , String sessionId) {
        // The argument order apikey, deviceId, sessionId must match the placeholder order in the
        // pattern, since String.format fills placeholders positionally.
        return getBaseURL() + String.format(ApiUrls.sessionPathFormat, apikey, deviceId, sessionId);
    }

    public String getSessionCloseUrl(String deviceId  , String sessionId) {
        return getBaseURL() + String.format(ApiUrls.sessionClosePathFormat, apikey, deviceId, sessionId);
    }

    public String getUploadScreenInfoUrl() {
        return getBaseURL() + String.format(ApiUrls.groupPathFormat, apikey);
    }

    public String getUploadIconUrl() {
        return getBaseURL() + String.format(ApiUrls.inputPathFormat, apikey);
    }

    public String getUploadScrollScreenShotUrl(String screenId) {
        return getBaseURL() + String.format(ApiUrls.sessionVersionPathFormat, apikey, screenId);
    }

}
