/*
 * Covers each way a session starts, follows activities and ends: a plain start, start with a key
 * or with none, manual activity mode, an activity calling activityStart itself, excluded classes,
 * the idle end time, a session left unsent by a killed process, a service reconnect and an
 * uncaught crash. Each test starts the SDK in its own way, drives the activities through Host, and
 * then reads either the uploaded action lines from end() or the collector's paths.
 */
package io.draveza.service;

import android.content.ServiceConnection;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import io.draveza.example.Host;
import io.draveza.example.MainActivity;
import io.draveza.example.PagerActivity;
import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.service.DravezaService;
import io.draveza.stubs.Collector;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sessions: how the SDK starts, follows activities and ends. */
public class SdkLifecycleTest extends JobTest {

    @Test
    public void startFollowsActivitiesToTheUploadedSession() throws Exception {
        Draveza.start(app, api());
        ActivityController<MainActivity> main = Host.launch(MainActivity.class);
        main.pause();
        ActivityController<PagerActivity> pager = Host.launch(PagerActivity.class);
        // Pause, launch, then stop follows a real switch: the pager starts before main stops.
        main.stop();
        // Opened without animation, so the tap below lands on a shown item.
        pager.get().drawer.openDrawer(android.view.Gravity.START, false);
        Host.tap(pager.get().item);
        String actions = end(pager);
        assertTrue(actions, actions.startsWith("{\"t\":4096"));
        assertTrue(actions, actions.contains("\"o\":\"io.draveza.example:id/settings\""));
        assertTrue(actions, actions.contains("\"a\":\"io.draveza.example.MainActivity\""));
        assertTrue(actions, actions.contains("\"a\":\"io.draveza.example.PagerActivity\""));
        // The expected tail is rebuilt from whatever follows the last "u":, so this checks that
        // the last action is of type 4097 whatever its number.
        assertTrue(actions, actions.endsWith("\"t\":4097,\"u\":" + actions.substring(actions.lastIndexOf("\"u\":") + 4)));
        assertEquals(2, DravezaSdk.getState());
    }

    @Test
    public void startWithAKeySendsThatKey() throws Exception {
        Draveza.start(app, "devOtherKey");
        Host.launch(MainActivity.class);
        // The key is part of every upload path, as /v2/a/<key>/s/.
        assertTrue(Host.await(10, () -> paths().contains("/v2/a/devOtherKey/s/")));
    }

    @Test
    public void startWithoutAKeyReadsTheManifest() throws Exception {
        Draveza.start(app);
        Host.launch(MainActivity.class);
        // No key is passed, so the same key api() uses has to come from elsewhere.
        assertTrue(Host.await(10, () -> paths().contains("/v2/a/devExampleKey/s/")));
    }

    @Test
    public void manualModeOpensAndEndsOnlyThroughTheAppsCalls() throws Exception {
        Draveza.setManualActivityMode(true);
        Draveza.start(app, api());
        ActivityController<MainActivity> main = Host.launch(MainActivity.class);
        // In manual mode launching the activity alone starts nothing.
        assertFalse(DravezaSdk.isRunning());
        Draveza.activityStart(main.get());
        Host.idle();
        Draveza.setScreen(main.get(), "Home");
        main.pause();
        Draveza.activityStop(main.get());
        String actions = end(main);
        // Exactly one 4608 in the first close, although the app made only one activityStop call.
        assertEquals(1, Collections.frequency(Host.closes(collector).get(0), 4608));
        assertTrue(actions, actions.contains("\"f\":\"Home\""));
        // The activity's own screen record, an "a" followed by "r", must not appear; only the name
        // the app set does.
        assertFalse(actions, actions.contains("\"a\":\"io.draveza.example.MainActivity\",\"r\""));
    }

    /** An activity that starts the SDK itself, with no Draveza.start, and reports its stop. */
    public static class SelfStarting extends MainActivity {
        /**
         * Static because Host builds the activity itself; the test sets it before launching.
         */
        static ExampleAppApi api;

        @Override
        protected void onStart() {
            super.onStart();
            Draveza.activityStart(this, api);
        }

        @Override
        protected void onStop() {
            super.onStop();
            Draveza.activityStop(this);
        }
    }

    static class ExampleAppApi extends io.draveza.example.ExampleApp.CollectorApi {
        /**
         * Fixes the key while letting the test choose the collector's base URL.
         */
        ExampleAppApi(String base) { super("devExampleKey", base); }
    }

    @Test
    public void activityStartWithoutStartRecordsTheFirstScreen() throws Exception {
        SelfStarting.api = new ExampleAppApi(collector.baseUrl());
        ActivityController<SelfStarting> first = Host.launch(SelfStarting.class);
        String actions = end(first);
        // The expected name joins the nested class with a dot, not the $ of Class.getName.
        assertTrue(actions, actions.contains("\"a\":\"io.draveza.service.SdkLifecycleTest.SelfStarting\""));
        // ApplicationHook follows the stop; the app's own activityStop adds no second one
        assertEquals(1, Collections.frequency(Host.closes(collector).get(0), 4608));
    }

    @Test
    public void excludedActivityStartsNoSession() throws Exception {
        Draveza.setExcludingClasses(Collections.singletonList(MainActivity.class));
        Draveza.start(app, api());
        ActivityController<MainActivity> main = Host.launch(MainActivity.class);
        // The excluded activity starts no session; the pager later does.
        assertFalse(DravezaSdk.isRunning());
        main.pause();
        ActivityController<PagerActivity> pager = Host.launch(PagerActivity.class);
        main.stop();
        String actions = end(pager);
        assertTrue(actions, actions.contains("io.draveza.example.PagerActivity"));
        assertFalse(actions, actions.contains("io.draveza.example.MainActivity"));
    }

    @Test
    public void sessionEndTimeIsTheIdleTimeBeforeTheEnd() throws Exception {
        Draveza.setSessionEndTime(3);
        Draveza.start(app, api());
        ActivityController<MainActivity> main = Host.launch(MainActivity.class);
        main.pause().stop();
        // A condition that is never true makes await a plain wait.
        Host.await(2, () -> false);
        assertTrue(DravezaSdk.isRunning());
        assertTrue(Host.await(5, () -> !DravezaSdk.isRunning()));
    }

    @Test
    public void sessionLeftUnsentIsUploadedAtTheNextStart() throws Exception {
        // Long enough that the session cannot end by idle time during the test.
        Draveza.setSessionEndTime(60);
        Draveza.start(app, api());
        ActivityController<MainActivity> main = Host.launch(MainActivity.class);
        main.pause().stop();
        Host.await(2, () -> false);
        String first = collector.requests().get(0).path.replaceAll(".*/", "/");
        // the process dies in the background before the session ends; the app starts again
        Host.reset();
        Host.serve();
        Draveza.start(app, api());
        Host.launch(MainActivity.class);
        assertTrue(paths(), Host.await(20, () -> paths().contains(first + "/c")));
    }

    @Test
    public void sessionResumedWhileTheServiceIsDisconnectedStartsWithItsStartAction() throws Exception {
        Draveza.start(app, api());
        end(Host.launch(MainActivity.class));
        DravezaService service = DravezaSdk.getService();
        // The SDK's private connection is reached by reflection so that the test can play the
        // system's part.
        ServiceConnection connection = ReflectionHelpers.getField(DravezaSdk.getInstance(), "serviceConnection");
        connection.onServiceDisconnected(null);
        ActivityController<MainActivity> again = Host.launch(MainActivity.class);
        // the system connects the service again
        connection.onServiceConnected(null, service.onBind(null));
        String actions = end(again);
        assertTrue(actions, actions.startsWith("{\"t\":4096"));
    }

    /**
     * Both boom and the test method are in package io.draveza.service, which gives the crash's
     * stack the two frames of that package.
     */
    private static RuntimeException boom() {
        return new RuntimeException("boom");
    }

    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        final Throwable[] handed = new Throwable[1];
        // Installed before Draveza.start; after the crash the test expects this handler to receive
        // the very same exception.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        Draveza.start(app, api());
        Host.launch(MainActivity.class);
        // two frames of the SDK's package in its stack: still one critical error
        RuntimeException crash = boom();
        // Calls whatever default handler is installed after start, not the test's own lambda
        // directly.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, handed[0]);
        assertTrue(Host.await(20, () -> Host.closes(collector).size() == 1));
        assertTrue(Host.closes(collector).get(0).contains(20485));
        for (Collector.Request close : collector.requests()) {
            // Every close must hold exactly one CRITICAL_ERROR action.
            if (close.path.endsWith("/c")) assertEquals(1, Collector.actions(close.files.get("f")).stream().filter(a -> a.contains("CRITICAL_ERROR")).count());
        }
    }
}
