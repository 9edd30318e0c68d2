package io.draveza.service.main.key;

import java.io.Serializable;

/**
 * Supplies the API key, the base URL and each endpoint URL, where each URL is the base URL
 * followed by a path built from the key. Serializable: each session saved to disk keeps its api.
 */
public interface IDravezaAPI extends Serializable {

     String getAPIKey();

     String getBaseURL();

     String getSessionOpenUrl(String sessionId  , String createdAt);

     String getSessionCloseUrl(String sessionId  , String createdAt);

     String getUploadScreenShotUrl();

     String getUploadObjectScreenShotUrl();

     String getUploadScreenInfoUrl();

     String getUploadIconUrl();

     String getUploadScrollScreenShotUrl(String versionId);

}
