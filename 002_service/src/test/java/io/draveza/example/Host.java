/*
 * Test helper that stands in for the Android system around the SDK under Robolectric. reset clears
 * SDK statics and stops old SDK threads, and serve builds DravezaService plus the device state the
 * SDK checks (Wi-Fi, ANDROID_ID, permissions). idle delivers pending service starts and drains the
 * main looper, and every input helper ends by calling it so the SDK's work happens. closes reads
 * the collector's session-close uploads, and serve must run before the first launch.
 */
package io.draveza.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import io.draveza.service.Draveza;
import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.service.DravezaService;
import io.draveza.stubs.Collector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part that Robolectric leaves out: it creates DravezaService, hands its
 * binder to the SDK's bind, and delivers the SDK's startService as onStartCommand.
 */
public class Host {
    /**
     * Built by serve and reused by idle for every start command; startId numbers those commands
     * from 1.
     */
    private static ServiceController<DravezaService> service;
    private static int startId;

    /**
     * A fresh SDK, as in a new process: DravezaSdk's statics outlive Robolectric's per-test app,
     * and the old process's SDK threads (event thread, idle timer, upload worker) are stopped.
     */
    public static void reset() throws Exception {
        // Any other thread with a draveza.service frame anywhere in its stack is interrupted, and
        // break keeps it to one interrupt per thread. Interrupting only asks a thread to stop, so
        // one that ignores it keeps running.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("io.draveza.service") && t.getKey() != Thread.currentThread()) {
                    t.getKey().interrupt();
                    break;
                }
            }
        }
        // Undoes settings an earlier run may have left on the SDK's singletons, before ExampleApp
        // configures them again.
        Draveza.setExcludingClasses(new ArrayList<Class<? extends Activity>>());
        Draveza.setDebug(false);
        Draveza.setManualActivityMode(false);
        Draveza.setAutoViewTracker(0);
        ReflectionHelpers.setField(io.draveza.service.main.SessionManager.getInstance(), "secretViews", null);
        ReflectionHelpers.setField(io.draveza.service.main.helper.ScreenManager.getInstance(), "drawerTracker", null);
        // With instance, service and state cleared, the next start builds a new DravezaSdk as a
        // fresh process would.
        ReflectionHelpers.setStaticField(DravezaSdk.class, "instance", null);
        ReflectionHelpers.setStaticField(DravezaSdk.class, "service", null);
        ReflectionHelpers.setStaticField(DravezaSdk.class, "state", 0);
    }

    /** Creates DravezaService and gives its binder to the bind that the SDK's session start makes. */
    public static void serve() {
        Application app = RuntimeEnvironment.getApplication();
        // Built fresh for each run. The list cleared next holds components that idle marked
        // unbindable after a first connection, and clearing it lets this run bind again.
        service = Robolectric.buildService(DravezaService.class).create();
        ((List<?>) ReflectionHelpers.getField(
                shadowOf(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "unbindableComponents")).clear();
        // Any bindService for this component now receives the created service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DravezaService.class), service.get().onBind(null));
        // The device is on Wi-Fi.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        // Sets the name that getTypeName returns for this network.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The device has its ANDROID_ID (Robolectric gives none).
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3c2a1b0d9e8f7a");
        // Normal permissions are granted at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /**
     * Delivers the SDK's startService as one onStartCommand (Robolectric lists the bind that
     * follows it as a started service too), then runs the main looper (the bind's callback).
     */
    public static void idle() {
        // All pending starts are drained but only the last one is delivered, so two queued intents
        // give one onStartCommand carrying the second.
        Intent started = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) started = next;
        if (started != null) service.withIntent(started).startCommand(0, ++startId);
        // The looper runs after the start command, which keeps the device's order of
        // onStartCommand before onServiceConnected.
        shadowOf(Looper.getMainLooper()).idle();
        // A connection once bound stays bound: a device calls onServiceConnected only once for it.
        if (started != null) shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), DravezaService.class));
    }

    /**
     * Starts an activity the way setup() does, but delivers the SDK's startService before the
     * looper runs the bind's onServiceConnected, as a device does.
     */
    public static <T extends android.app.Activity> ActivityController<T> launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).create().start();
        // resume and visible come only after idle, so the activity is shown once the SDK's service
        // is up.
        idle();
        return controller.postCreate(null).resume().visible();
    }

    /** Idles until the condition holds or the seconds pass. */
    public static boolean await(int seconds, Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock, and the 50 ms sleeps give the SDK's own threads real
        // time to run between idles.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            idle();
            // True as soon as the condition holds after an idle; false means it never held before
            // the deadline.
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** A finger's tap on the middle of the view, through the activity's window as a device sends it. */
    public static void tap(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The middle of the view on screen: a view at (100, 200) that is 80 wide and 40 high gives
        // (140, 220).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        touch(view, x, y, x, y);
    }

    /** A finger moved from one screen point to another within 100 ms. */
    public static void touch(View view, float x0, float y0, float x1, float y1) throws Exception {
        Window.Callback window = ((Activity) view.getContext()).getWindow().getCallback();
        // at a person's pace: the SDK's event thread has taken what came before (a new screen)
        Thread.sleep(200);
        // All events share down time t, and their event times run t, t+20 to t+80, then t+100, so
        // the gesture spans 100 ms.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        Thread.sleep(100);
        // Four moves at quarter steps, so going from x 600 to 100 they pass 475, 350, 225 and 100.
        for (int i = 1; i <= 4; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        // idle passes the SDK's resulting work on, and the pause after it gives its threads time
        // before the next input.
        idle();
        Thread.sleep(100);
    }

    /** Lets a second pass and draws the frames a settling view asks for (Robolectric draws none). */
    public static void settle(View view) {
        // Advancing the main looper's clock by a second before the two computeScroll calls lets a
        // scroll the fling started read a later time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.computeScroll();
        view.computeScroll();
        idle();
    }

    /** A key pressed and released on the activity's window. */
    public static void key(Activity activity, int code) throws Exception {
        // Down then up on the window callback, so the activity and anything wrapping its window
        // see a full key press.
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** The action types of every session close (121/122) the collector received. */
    public static List<List<Integer>> closes(Collector collector) {
        List<List<Integer>> out = new ArrayList<>();
        for (Collector.Request r : collector.requests()) {
            // Only closes carrying the "f" file are counted, so the list size is the number of
            // session closes with action data.
            if (r.path.endsWith("/c") && r.files.containsKey("f")) out.add(Collector.actionTypes(r.files.get("f")));
        }
        return out;
    }
}
