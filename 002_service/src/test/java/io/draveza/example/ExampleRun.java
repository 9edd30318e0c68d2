package io.draveza.example;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.draveza.service.Draveza;
import io.draveza.stubs.Collector;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs the example app against the collector stand-in and prints what the collector received.
 * mvn -B -ntp test -pl 002_service -am -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class, qualifiers = "w360dp-h640dp-port-xhdpi")
public class ExampleRun {
    static Collector collector;

    @BeforeClass
    public static void startCollector() throws Exception {
        File dir = Files.createTempDirectory("collector").toFile();
        collector = Collector.start(dir);
        ExampleApp.collectorUrl = collector.baseUrl();
        Host.reset();
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    @Test
    public void run() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host.serve();
        System.out.println("state " + io.draveza.service.main.DravezaSdk.getState());
        Draveza.setSessionEndTime(1);

        ActivityController<MainActivity> main = Host.launch(MainActivity.class);
        Host.idle();
        System.out.println("state " + io.draveza.service.main.DravezaSdk.getState() + " svc " + io.draveza.service.main.DravezaSdk.getService());
        tap(main.get().button);
        AlertDialog dialog = main.get().showDialog();
        Draveza.setScreen(dialog, "HelloDialog");
        Host.idle();
        dialog.dismiss();
        main.pause().stop();

        ActivityController<PagerActivity> pager = Host.launch(PagerActivity.class);
        Host.idle();
        pager.get().pager.setCurrentItem(1, false);
        tap(pager.get().item);
        pager.get().getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        pager.pause().stop();
        main.restart().resume();
        main.pause().stop();

        for (int i = 0; i < 5; i++) { Host.await(1, () -> false); System.out.println("state " + io.draveza.service.main.DravezaSdk.getState()); }
        Thread.getAllStackTraces().forEach((t, st) -> { if (t.getName().startsWith("Thread-")) { System.out.println(t + " " + t.getState()); for (int k = 0; k < Math.min(14, st.length); k++) System.out.println("    " + st[k]); } });
        Host.await(30, () -> collector.requests().stream().anyMatch(r -> r.path.endsWith("/c")));
        Host.await(3, () -> false);

        for (Collector.Request r : collector.requests()) {
            System.out.println(r.method + " " + r.path);
            if (r.path.endsWith("/c")) { System.out.println("  af.gz actions " + Collector.actionTypes(r.files.get("f"))); Collector.actions(r.files.get("f")).forEach(a -> System.out.println("    " + a)); System.out.println("  d " + r.fields.get("d")); }
        }
    }

    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().getContext();
        android.view.Window.Callback cb = ((android.app.Activity) view.getContext()).getWindow().getCallback();
        cb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }
}
