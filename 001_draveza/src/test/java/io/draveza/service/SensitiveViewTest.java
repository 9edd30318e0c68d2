/*
 * Adds a probe view to MainActivity's layout whose onDraw records the visibility of the two
 * sensitive views and the text of the EditText on every draw. A draw made for the screenshot must
 * find both views hidden and the text empty, and afterwards everything must be back. A second
 * screenshot, taken with the root's drawing cache turned off, must also leave the views restored.
 */
package io.draveza.service;

import static io.draveza.example.older.ExampleRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.draveza.example.older.ExampleApi;
import io.draveza.example.older.MainActivity;
import io.draveza.stubs.Collector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** makeViewSensitive(View) and (int id): those views, and typed text, are left out of the screenshot. */
@RunWith(RobolectricTestRunner.class)
public class SensitiveViewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sensitiveViewsAndTextHiddenWhileTheScreenshotIsDrawn() throws Exception {
        ExampleApi.baseUrl = Collector.start(tmp.newFolder()).baseUrl();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View[] views = new View[3];
        final String[] names = {"secret", "secret_by_id", "note"};
        for (int i = 0; i < 3; i++) {
            views[i] = main.findViewById(main.getResources().getIdentifier(names[i], "id", main.getPackageName()));
        }
        // Drawn with the rest of the page, it notes what the other views show at that moment.
        final List<String> seen = new ArrayList<>();
        ((ViewGroup) views[2].getParent()).addView(new View(main) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Recorded on every draw, so seen holds both the ordinary draws and the draw made
                // for the screenshot.
                seen.add(views[0].getVisibility() + " " + views[1].getVisibility() + " " + ((TextView) views[2]).getText());
            }
        });
        // The main page's encoded image is set once the screenshot is done, so seen is complete by
        // then.
        waitFor(() -> SessionManager.getPageMap().get(SessionTest.MAIN_KEY).getEncodedImage() != null);
        // The expected entry ends with a space: both views INVISIBLE and an empty text.
        assertTrue(seen.toString(), seen.contains(View.INVISIBLE + " " + View.INVISIBLE + " "));
        assertEquals(View.VISIBLE + " " + View.VISIBLE + " typed text",
                views[0].getVisibility() + " " + views[1].getVisibility() + " " + ((TextView) views[2]).getText());

        // The next page's screenshot, where the root keeps no drawing cache: no image, the views put back.
        views[2].getRootView().setWillNotCacheDrawing(true);
        Draveza.openSubview("tab");
        final long end = System.currentTimeMillis() + 2500;
        // Nothing signals the end of this screenshot, so the test waits 2.5 seconds while the
        // looper idles.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE + " " + View.VISIBLE + " typed text",
                views[0].getVisibility() + " " + views[1].getVisibility() + " " + ((TextView) views[2]).getText());
    }
}
