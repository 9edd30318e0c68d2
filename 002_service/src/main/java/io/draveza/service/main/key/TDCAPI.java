/*
 * Builds the same endpoint set as DravezaAPI, but against ApiUrls.partnerBaseUrl with the project
 * key formatted into each path. The key differs between its two uses: getAPIKey returns it with an
 * "sk_" prefix, so project key "abc" reports "sk_abc", while every URL carries the bare "abc". A
 * session using this implementation therefore sends the prefixed key in JSON bodies built from
 * getAPIKey.
 */
package io.draveza.service.main.key;

import io.draveza.service.main.support.ApiUrls;

import java.io.Serializable;

public class TDCAPI implements IDravezaAPI, Serializable {

    /**
     * Package-private and set only by the constructor; this bare value, not the prefixed one, goes
     * into URLs.
     */
    String projectKey;

    public TDCAPI(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getTDCProjectKey() {
        return projectKey;
    }

    public String getAPIKey() {
        return "sk_"+projectKey;
    }

    public String getBaseURL() {
        return ApiUrls.partnerBaseUrl;
    }

    public String getUploadScreenShotUrl() {
        return getBaseURL() + String.format(ApiUrls.viewPathFormat, projectKey);
    }

    public String getUploadObjectScreenShotUrl() {
        return getBaseURL() + String.format(ApiUrls.outPathFormat, projectKey);
    }

    public String getSessionOpenUrl(String deviceId  , String sessionId) {
        // Positional arguments must follow the pattern's placeholder order: project key, device
        // id, session id.
        return getBaseURL() + String.format(ApiUrls.sessionPathFormat, projectKey, deviceId, sessionId);
    }

    public String getSessionCloseUrl(String deviceId  , String sessionId) {
        return getBaseURL() + String.format(ApiUrls.sessionClosePathFormat, projectKey, deviceId, sessionId);
    }

    public String getUploadScreenInfoUrl() {
        return getBaseURL() + String.format(ApiUrls.groupPathFormat, projectKey);
    }

    public String getUploadIconUrl() {
        return getBaseURL() + String.format(ApiUrls.inputPathFormat, projectKey);
    }

    public String getUploadScrollScreenShotUrl(String screenId) {
        return getBaseURL() + String.format(ApiUrls.sessionVersionPathFormat, projectKey, screenId);
    }


    public static final String HTTP_HEADER_TDCPROJECTKEY = "TDCProjectKey";
}
