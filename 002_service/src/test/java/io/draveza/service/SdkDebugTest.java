/*
 * Turns on setDebug with a fake accelerometer and checks that the session start is logged under
 * the DravezaLog tag. The flip from flip() first starts the overlay-permission settings screen for
 * the app's package; once that permission is granted, it adds a draggable home window instead. A
 * tap on that window opens a three-child menu whose first child opens the debug panel and whose
 * second triggers a screen upload to /v. Windows are found by reading WindowManagerGlobal's view
 * list through reflection.
 */
package io.draveza.service;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import io.draveza.example.Host;
import io.draveza.example.MainActivity;
import io.draveza.service.main.ui.DebugPanelView;
import io.draveza.service.main.ui.DraggableHomeView;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** setDebug: log lines, and with a dev key the flip that opens the debug menu. */
public class SdkDebugTest extends JobTest {

    @Test
    public void debugLogsAndTheFlipOpensAWorkingMenu() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added to the shadow sensor manager so that sendSensorEventToListeners in flip reaches
        // the listeners registered on it.
        shadowOf(sensors).addSensor(accelerometer);
        Draveza.setDebug(true);
        Draveza.start(app, api());
        Host.launch(MainActivity.class);
        assertTrue(ShadowLog.getLogsForTag("DravezaLog").stream().anyMatch(l -> l.msg.startsWith("SESSION => Start")));

        // without the overlay permission the flip sends the user to the settings screen to grant it
        flip(sensors, accelerometer);
        Intent settings = shadowOf(app).getNextStartedActivity();
        // Action and data are joined so that one assertion checks both; the data is the package:
        // URI of io.draveza.example.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:io.draveza.example", settings.getAction() + " " + settings.getData());
        assertTrue(window(DraggableHomeView.class) == null);
        // The same flip now takes the other branch.
        ShadowSettings.setCanDrawOverlays(true);
        flip(sensors, accelerometer);
        DraggableHomeView home = window(DraggableHomeView.class);
        assertTrue(home != null);

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart act as a tap that opens the menu.
        home.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        home.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        // The menu is told apart from the other ViewGroup windows by having exactly three
        // children.
        ViewGroup menu = (ViewGroup) window(ViewGroup.class, 3);
        menu.getChildAt(0).performClick();
        Host.idle();
        assertTrue(window(DebugPanelView.class) != null);
        // windows of the overlay type that Android 8 and later let an app add
        for (View window : new View[]{home, menu, window(DebugPanelView.class)}) {
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
        }

        menu.getChildAt(1).performClick();
        // the capture waits a second on the main looper; let that second pass
        assertTrue(paths(), Host.await(10, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return paths().contains("/v2/a/devExampleKey/v");
        }));

        // a drag released by the right edge snaps the menu to that edge, where it stays
        now = SystemClock.uptimeMillis();
        home.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Same point as the tap but 200 ms apart, followed below by 300 ms of real sleep before
        // the looper is idled.
        home.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 10, 0));
        Thread.sleep(300);
        Host.idle();
        // This SessionManager is io.draveza.service.main.SessionManager, a different class from
        // the helper SessionManager used in ActionLogTest.
        assertEquals(io.draveza.service.main.SessionManager.getInstance().screenWidth, home.getParams().x);
    }

    /**
     * Kept across both flip calls, so event timestamps keep rising from one flip to the next.
     */
    private long sensorTime;

    /** Lying still, face down, face up again. */
    private void flip(SensorManager sensors, Sensor accelerometer) {
        // Fifteen readings: six with z at 0, four at -9.8 (face down), then five at 9.8 (face up).
        for (float z : new float[]{0, 0, 0, 0, 0, 0, -9.8f, -9.8f, -9.8f, -9.8f, 9.8f, 9.8f, 9.8f, 9.8f, 9.8f}) {
            // 300 ms apart in nanoseconds, so one flip spans 4.5 s of sensor time.
            sensorTime += 300_000_000L;
            // With z at 0 the 9.8 sits on y, giving an upright phone; the 3 is the event's
            // accuracy.
            shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, sensorTime, new float[]{0, z == 0 ? 9.8f : 0, z}));
        }
        Host.idle();
    }

    /** The window of that class the window manager holds (with that many children), or null. */
    private static <T extends View> T window(Class<T> type) {
        return window(type, -1);
    }

    private static <T extends View> T window(Class<T> type, int children) {
        // WindowManagerGlobal is hidden API, so both the instance and its mViews list are reached
        // through reflection.
        Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        for (View v : (List<View>) ReflectionHelpers.getField(global, "mViews")) {
            // The first match in the list wins; a negative count skips the ViewGroup cast, while a
            // count of zero or more needs a type that is a ViewGroup.
            if (type.isInstance(v) && (children < 0 || ((ViewGroup) v).getChildCount() == children)) return type.cast(v);
        }
        return null;
    }
}
