package io.draveza.example;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.draveza.stubs.Collector;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * Runs the example app against the collector stand-in and prints what the collector received,
 * session by session:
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
        Host.serve();

        // session 1: the main screen, a tap, a dialog, then the pager screen with its drawer
        ActivityController<MainActivity> main = Host.launch(MainActivity.class);
        Host.tap(main.get().button);
        AlertDialog dialog = main.get().showDialog();
        ExampleApp.nameDialog(dialog);
        Host.idle();
        dialog.dismiss();
        main.windowFocusChanged(true);
        Host.idle();

        main.pause();
        ActivityController<PagerActivity> pager = Host.launch(PagerActivity.class);
        main.stop();
        PagerActivity p = pager.get();
        Host.touch(p.pager, 600, 500, 100, 500);
        Host.settle(p.pager);
        p.drawer.openDrawer(Gravity.START, false);
        Host.tap(p.item);
        Host.key(p, KeyEvent.KEYCODE_MENU);
        Host.key(p, KeyEvent.KEYCODE_BACK);
        pager.pause();
        main.restart().resume();
        pager.stop().destroy();
        main.pause().stop();
        Host.await(30, () -> Host.closes(collector).size() == 1);

        // session 2: the app comes back after the session ended
        main.restart().resume();
        Host.idle();
        Host.tap(main.get().button);
        main.pause().stop();
        Host.await(30, () -> Host.closes(collector).size() == 2);

        for (Collector.Request r : collector.requests()) {
            if (r.path.matches(".*/s/[^/]+/[^/]+")) System.out.println("session " + r.path.substring(r.path.lastIndexOf('/') + 1));
            System.out.println("  " + r.method + " " + r.path);
            if (r.path.endsWith("/c")) System.out.println("    af.gz action types " + Collector.actionTypes(r.files.get("f")));
        }
        assertEquals(2, Host.closes(collector).size());
    }
}
