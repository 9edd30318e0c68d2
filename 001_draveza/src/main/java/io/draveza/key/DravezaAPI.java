/*
 * Supplies the API key and every endpoint URL for one analytics backend. Each URL getter appends a
 * fixed /v1/enduser path to getBaseURL(), so changing the host there moves all endpoints at once.
 * The key is stored as given and returned unchanged.
 */
package io.draveza.key;

public class DravezaAPI implements IDravezaAPI {
    public String apikey;

    public DravezaAPI(String apikey) {
        this.apikey = apikey;
    }

    @Override
    public String getAPIKey() {
        return apikey;
    }

    @Override
    public String getBaseURL() {
        return "https://api.analytics.example";
    }

    @Override
    public String getSessionURL() {
        return getBaseURL() + "/v1/enduser/sessions";
    }

    @Override
    public String getCrashURL() {
        return getBaseURL() + "/v1/enduser/crashes";
    }

    @Override
    public String getCheckpointURL() {
        return getBaseURL() + "/v1/enduser/checkpoints";
    }

    @Override
    public String getSurveyResultURL() {
        return getBaseURL() + "/v1/enduser/survey_results";
    }

    @Override
    public String getSurveyExposureURL() {
        return getBaseURL() + "/v1/enduser/survey_exposures";
    }

    @Override
    public String getOnlineSessionURL() {
        // Returns the same URL as getSessionURL, since both point at the sessions endpoint.
        return getBaseURL() + "/v1/enduser/sessions";
    }

    @Override
    public String getSendCaptureURL() {
        return getBaseURL() + "/v1/enduser/screen_activities.json";
    }

    @Override
    public String getTesterMeataDataUrl() {
        return getBaseURL() + "/v1/enduser/metadata";
    }
}
