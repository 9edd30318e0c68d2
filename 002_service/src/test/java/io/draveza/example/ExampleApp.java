/*
 * Test host application that configures the SDK in onCreate, with debug on, session end time 1 and
 * drawer auto tracking. It then starts the SDK with a CollectorApi whose every URL points at
 * collectorUrl.
 */
package io.draveza.example;

import android.app.Application;

import io.draveza.service.Draveza;
import io.draveza.service.main.key.IDravezaAPI;

/** The host app: starts the SDK with its own API pointed at the collector the run names. */
public class ExampleApp extends Application {

    /** Set by the run before the app is created: the collector's base URL. */
    public static String collectorUrl;

    /** The app's own API (not the SDK's DravezaAPI): the manifest's key, sent to the run's collector. */
    public static class CollectorApi implements IDravezaAPI {
        private final String key;
        private final String baseUrl;

        public CollectorApi(String key, String baseUrl) {
            this.key = key;
            this.baseUrl = baseUrl;
        }

        public String getAPIKey() { return key; }
        public String getBaseURL() { return baseUrl; }
        /**
         * Every endpoint is base + "/v2/a/" + key + suffix. With base B, key K, device D and
         * session S, the open URL is B/v2/a/K/s/D/S and the close URL adds /c.
         */
        private String url(String path) { return baseUrl + "/v2/a/" + key + path; }
        public String getSessionOpenUrl(String device, String session) { return url("/s/" + device + "/" + session); }
        public String getSessionCloseUrl(String device, String session) { return getSessionOpenUrl(device, session) + "/c"; }
        public String getUploadScreenShotUrl() { return url("/v"); }
        public String getUploadObjectScreenShotUrl() { return url("/o"); }
        public String getUploadScreenInfoUrl() { return url("/g"); }
        public String getUploadIconUrl() { return url("/i"); }
        public String getUploadScrollScreenShotUrl(String session) { return url("/sv/" + session); }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Draveza.setDebug(true);
        Draveza.setSessionEndTime(1);
        Draveza.setAutoViewTracker(Draveza.AUTO_TRACKER_DRAWER_LAYOUT);
        // collectorUrl is read here, so it must be set before the app is created; if it is null,
        // the URLs begin with the text "null".
        Draveza.start(this, new CollectorApi("devExampleKey", collectorUrl));
    }
}
