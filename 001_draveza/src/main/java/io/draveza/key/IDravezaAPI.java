/*
 * Declares the API key and endpoint URLs that a backend must supply; DravezaAPI and TDCAPI
 * implement it with different hosts and paths.
 */
package io.draveza.key;

public interface IDravezaAPI {
    String getAPIKey();

    String getBaseURL();

    String getSessionURL();

    String getCrashURL();

    String getCheckpointURL();

    String getSurveyResultURL();

    String getSurveyExposureURL();

    String getOnlineSessionURL();

    String getSendCaptureURL();

    String getTesterMeataDataUrl();
}
