/*
 * Implements the same endpoints as DravezaAPI for a second host, with every path placed under
 * /v1/analytics/enduser instead of /v1/enduser. The project key passed to the constructor is kept
 * as is. It is used both raw, through getTDCProjectKey, and with a prefix as the API key.
 */
package io.draveza.key;

public class TDCAPI implements IDravezaAPI {
    String projectKey;

    /**
     * Header name for sending the raw project key; nothing in this class reads it.
     */
    public static final String HTTP_HEADER_TDCPROJECTKEY = "TDCProjectKey";

    public TDCAPI(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getTDCProjectKey() {
        return projectKey;
    }

    @Override
    public String getAPIKey() {
        // Prefixes the raw key, so project key abc gives sk_abc; a null key gives sk_null through
        // string concatenation.
        return "sk_" + projectKey;
    }

    @Override
    public String getBaseURL() {
        return "https://apis.telecom.example";
    }

    @Override
    public String getSessionURL() {
        return getBaseURL() + "/v1/analytics/enduser/sessions";
    }

    @Override
    public String getCrashURL() {
        return getBaseURL() + "/v1/analytics/enduser/crashes";
    }

    @Override
    public String getCheckpointURL() {
        return getBaseURL() + "/v1/analytics/enduser/checkpoints";
    }

    @Override
    public String getSurveyResultURL() {
        return getBaseURL() + "/v1/analytics/enduser/survey_results";
    }

    @Override
    public String getSurveyExposureURL() {
        return getBaseURL() + "/v1/analytics/enduser/survey_exposures";
    }

    @Override
    public String getOnlineSessionURL() {
        return getBaseURL() + "/v1/analytics/enduser/sessions";
    }

    @Override
    public String getSendCaptureURL() {
        return getBaseURL() + "/v1/analytics/enduser/screen_activities.json";
    }

    @Override
    public String getTesterMeataDataUrl() {
        return getBaseURL() + "/v1/analytics/enduser/metadata";
    }
}
