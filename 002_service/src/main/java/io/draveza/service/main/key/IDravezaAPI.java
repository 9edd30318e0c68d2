package io.draveza.service.main.key;

import java.io.Serializable;

/**
 * Supplies the API key, the base URL and each endpoint URL, where each URL is the base URL
 * followed by a path built from the key. Serializable: each session saved to disk keeps its api.
 */
public interface IDravezaAPI extends Serializable {

     String getAPIKey();

     String getBaseURL();

     String getSessionOpenUrl(String deviceId  , String sessionId);

     String getSessionCloseUrl(String deviceId  , String sessionId);

     String getUploadScreenShotUrl();

     String getUploadObjectScreenShotUrl();

     String getUploadScreenInfoUrl();

     String getUploadIconUrl();

     String getUploadScrollScreenShotUrl(String versionId);

}
