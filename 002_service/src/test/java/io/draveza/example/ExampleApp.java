package io.draveza.example;

import android.app.Application;

import io.draveza.service.Draveza;
import io.draveza.service.main.key.DravezaAPI;

/** The host app: starts the SDK with its own API pointed at the collector the run names. */
public class ExampleApp extends Application {

    /** Set by the run before the app is created: the collector's base URL. */
    public static String collectorUrl;

    /** The manifest's key, sent to the run's collector. */
    public static class CollectorApi extends DravezaAPI {
        private final String baseUrl;

        public CollectorApi(String key, String baseUrl) {
            super(key);
            this.baseUrl = baseUrl;
        }

        @Override
        public String getBaseURL() {
            return baseUrl;
        }
    }

    /** Names a dialog as a screen of its own. */
    public static void nameDialog(android.app.Dialog dialog) {
        Draveza.setScreen(dialog, "HelloDialog");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Draveza.setDebug(true);
        Draveza.setSessionEndTime(1);
        Draveza.setAutoViewTracker(Draveza.AUTO_TRACKER_DRAWER_LAYOUT);
        Draveza.start(this, new CollectorApi("devExampleKey", collectorUrl));
    }
}
