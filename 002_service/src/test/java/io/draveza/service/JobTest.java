/*
 * Base for the SDK tests: before each test it resets Host, starts a Collector in a new temporary
 * directory, points ApiUrls at it, has Host serve again and sets the session end time to 1, and
 * after each test it resets Host and stops the collector. Subclasses start the SDK with api(),
 * launch the example app's activities through Host, and read results either through end(), which
 * closes an activity and returns the uploaded actions, or through paths().
 */
package io.draveza.service;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.draveza.example.ExampleApp;
import io.draveza.example.Host;
import io.draveza.service.main.support.ApiUrls;
import io.draveza.stubs.Collector;

import java.nio.file.Files;
import java.util.List;

/** A fresh SDK and collector per test; the example app's activities on a 9:16 portrait device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public abstract class JobTest {
    protected Collector collector;
    protected Application app;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        collector = Collector.start(Files.createTempDirectory("collector").toFile());
        ApiUrls.apiBaseUrl = collector.baseUrl();
        app = RuntimeEnvironment.getApplication();
        Host.serve();
        // One second of idle time, so each session closes soon after end() stops its activity; a
        // test can still set a longer time itself.
        Draveza.setSessionEndTime(1);
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
        collector.stop();
    }

    protected ExampleApp.CollectorApi api() {
        // Both the key and the base URL match what setUp configured, so uploads reach this test's
        // collector.
        return new ExampleApp.CollectorApi("devExampleKey", collector.baseUrl());
    }

    /** Stops the activity, waits for the idle exit's upload and returns its af.gz action lines. */
    protected String end(ActivityController<? extends Activity> activity) throws Exception {
        // The closes are counted before the stop, so a close left by an earlier session in the
        // same test is not taken for this one.
        int before = Host.closes(collector).size();
        activity.pause().stop();
        // The wait's result is ignored; if no new close comes, the method falls through to the
        // scan below.
        Host.await(30, () -> Host.closes(collector).size() > before);
        List<Collector.Request> closes = collector.requests();
        // Scans from the newest request backwards, so the latest close wins; its "f" file is split
        // into action lines and rejoined with newlines.
        for (int i = closes.size() - 1; i >= 0; i--) {
            if (closes.get(i).path.endsWith("/c")) return String.join("\n", Collector.actions(closes.get(i).files.get("f")));
        }
        // An empty string when no request ends in "/c"; the callers' assertions then fail,
        // printing it.
        return "";
    }

    /** The paths the collector received, one a line. */
    protected String paths() {
        StringBuilder out = new StringBuilder();
        // One path a line in arrival order, used both in contains checks and as a failure message.
        for (Collector.Request r : collector.requests()) out.append(r.path).append('\n');
        return out.toString();
    }
}
