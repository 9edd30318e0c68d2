/*
 * Drives the example app end to end under Robolectric. It starts a local collector, seeds the
 * system state the SDK reads, runs MainActivity and then SecondActivity, starts the bubble service
 * from the Intent that MainActivity sent, and waits until the collector has seen a PUT on the
 * sessions path. The other tests share its static helpers playSystem, sent, touch, centre and
 * waitFor. They rely on waitFor idling the main looper while the SDK works on its own threads.
 */
package io.draveza.example.older;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import io.draveza.service.DravezaService;
import io.draveza.stubs.Collector;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Runs the example app against the collector stand-in and prints what the collector received. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void run() throws Exception {
        final Collector collector = Collector.start(tmp.newFolder());
        // Set before any activity starts, because ExampleApi reads this field when the SDK builds
        // its requests.
        ExampleApi.baseUrl = collector.baseUrl();
        // Seeded before the first activity, so the device id and the process list are in place
        // when the SDK first reads them.
        playSystem();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Must come after setup, because MainActivity.onStart queues the service Intent that
        // startBubble takes.
        ServiceController<DravezaService> bubble = startBubble();
        // The first page is paused before the second is set up and stopped after it, the order the
        // system uses when moving forward.
        main.pause();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        main.stop();
        second.pause().stop();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent(collector, "PUT") > 0;
            }
        });
        bubble.destroy();
        collector.stop();
        for (Collector.Request request : collector.requests()) {
            System.out.println(request);
        }
        // Exactly one open (POST) and one close (PUT) on the sessions path; a second session would
        // make either count 2.
        assertTrue(sent(collector, "POST") == 1 && sent(collector, "PUT") == 1);
    }

    /** The running-process list the bubble service checks (the app's own process), and the device id. */
    public static void playSystem() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // Robolectric's ActivityManager shadow then reports this single process, whose name equals
        // the package name.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Creates the bubble service for the Intent the app sent, as the system would. */
    static ServiceController<DravezaService> startBubble() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(DravezaService.class, intent).create().startCommand(0, 1);
    }

    public static int sent(Collector collector, String method) {
        int count = 0;
        for (Collector.Request request : collector.requests()) {
            // Only requests to the sessions path are counted, so crash uploads do not change the
            // result.
            if (request.method.equals(method) && request.path.equals("/v1/enduser/sessions")) {
                count++;
            }
        }
        return count;
    }

    /** Hands a touch event to the activity, as the system does; x and y are window coordinates. */
    public static void touch(Activity activity, int action, float x, float y, long downTime, long eventTime) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        // Idling the main looper runs whatever the dispatch posted, such as click handlers, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The centre of a view, in window coordinates. */
    public static int[] centre(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Left edge plus half the width: a view at x 0 with width 200 gives 100.
        return new int[] {location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    /** Lets the main looper run until the condition holds (the SDK works on its own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 15 seconds in all; each round idles the main looper and then sleeps 50 ms so that
        // background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // The test fails only once the deadline has passed and the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
