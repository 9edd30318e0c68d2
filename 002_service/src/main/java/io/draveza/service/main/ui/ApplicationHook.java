/*
 * Connects the host app to the SDK at startup. install registers this object for activity
 * lifecycle callbacks and registers the shared ShakeDetector on the accelerometer. Only started
 * and stopped are acted on, and both pass through to DravezaSdk, which owns session state; the
 * other callbacks stay empty.
 */
package io.draveza.service.main.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.SessionManager;
import io.draveza.service.main.support.ErrorReporter;

/**
 * Follows the host's activities (API 14 and up) through DravezaSdk's own start and stop, and
 * listens to the accelerometer for the flip that opens the debug screen. In manual activity mode
 * the app calls Draveza.activityStart / activityStop itself and this does nothing. An excluded
 * activity starts no session.
 */
public class ApplicationHook implements Application.ActivityLifecycleCallbacks {

    public static void install(Application application) {
        try {
            application.registerActivityLifecycleCallbacks(new ApplicationHook());

            SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Devices without an accelerometer return null, and then only the lifecycle hook is
            // installed.
            if (accelerometer != null) {
                sensorManager.registerListener(ShakeDetector.getInstance(), accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            // Any failure, including a null SensorManager, is reported and swallowed so the host's
            // startup continues. If it comes after the first registration, activity tracking stays
            // on without the shake listener.
            ErrorReporter.reportException("ApplicationHook install", e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (SessionManager.getInstance().isManualActivityMode()) return;
        // Exclusion is checked only while the SDK is not running, so an excluded activity cannot
        // begin a session, but one reached during a running session is passed on.
        if (!DravezaSdk.isRunning() && SessionManager.getInstance().isExcludedActivity(activity.getClass())) return;
        DravezaSdk.onActivityStart(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (SessionManager.getInstance().isManualActivityMode()) return;
        // Stops are never filtered by exclusion, so outside manual mode DravezaSdk sees every
        // stop.
        DravezaSdk.onActivityStop(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
