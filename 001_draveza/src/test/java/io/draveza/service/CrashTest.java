/*
 * Checks both crash paths. With the collector running, an uncaught exception is uploaded at once.
 * With the collector stopped, the report is written as a .stacktrace file in the app's files dir,
 * and the next process start uploads it and removes the file. A recording default handler is
 * installed before the SDK starts, so the SDK's CrashReporter comes in front of it, and each
 * record shows what had been sent or saved by the time control reached it.
 */
package io.draveza.service;

import static io.draveza.example.older.ExampleRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import io.draveza.example.older.ExampleApi;
import io.draveza.example.older.MainActivity;
import io.draveza.stubs.Collector;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A crash is reported, kept in a file when the upload fails, and sent at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void crashReportedOrSavedAndSentAtNextStartPreviousHandlerCalled() throws Exception {
        final Collector collector = Collector.start(tmp.newFolder());
        // What the previous handler (the one that ends the process) finds already sent or saved.
        final List<Integer> previous = new ArrayList<>();
        // Counts uploads plus saved files at the moment this handler runs; 1 after the first crash
        // and 2 after the second show that the report was sent or saved before this handler was
        // called.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(crashes(collector).size()
                + new File(AppInfo.filesPath).list((d, name) -> name.endsWith(".stacktrace")).length));
        ExampleApi.baseUrl = collector.baseUrl();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SessionInfo info = SessionManager.getSessionInfo();
        // Waits for the session token and for the SDK's handler, because the crash upload is
        // checked against this token.
        waitFor(() -> info.accessToken != null && Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);

        crash("first crash");
        waitFor(() -> crashes(collector).size() == 1);
        Map<String, String> sent = crashes(collector).get(0).fields;
        assertEquals("io.draveza.example.older 1.2.3 " + Build.MODEL + " " + info.accessToken,
                String.join(" ", sent.get("app_crash[package_name]"), sent.get("app_crash[version]"),
                        sent.get("app_crash[phone_model]"), sent.get("app_crash[access_token]")));
        assertTrue(sent.get("app_crash[stacktrace]").contains("first crash"));

        // With the collector stopped the upload fails, so the second crash has to be kept on disk.
        collector.stop();
        crash("second crash");
        final File dir = main.getFilesDir();
        waitFor(() -> dir.list((d, name) -> name.endsWith(".stacktrace")).length == 1);
        assertEquals("[1, 2]", previous.toString());

        // The next start of the app, in a new process.
        for (Field field : new Field[] {SessionManager.class.getDeclaredField("instance"), StacktraceManager.class.getDeclaredField("cachedFiles")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        final Collector next = Collector.start(tmp.newFolder());
        ExampleApi.baseUrl = next.baseUrl();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The saved file has to be both uploaded and deleted.
        waitFor(() -> crashes(next).size() == 1 && dir.list((d, name) -> name.endsWith(".stacktrace")).length == 0);
        sent = crashes(next).get(0).fields;
        assertTrue(sent.get("app_crash[stacktrace]").contains("second crash"));
        // info still belongs to the first session, so the resent report keeps the token it had
        // when it was written.
        assertEquals("1.2.3 " + info.accessToken, sent.get("app_crash[version]") + " " + sent.get("app_crash[access_token]"));
    }

    static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            // The exception leaves the thread, so the JVM passes it to the default uncaught
            // handler; join returns only after that handler has run.
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    static List<Collector.Request> crashes(Collector collector) {
        List<Collector.Request> crashes = new ArrayList<>();
        for (Collector.Request request : collector.requests()) {
            if (request.path.equals("/v1/enduser/crashes")) {
                crashes.add(request);
            }
        }
        return crashes;
    }
}
