/*
 * Opens a subview named tab on MainActivity and drives gestures through the activity's
 * dispatchTouchEvent. It then checks that the subview's ScreenReport and the plain page's
 * ScreenReport record the same swipe, long press, double tap and clicks, while the taps still
 * reach the app. Later parts check subview durations and that returning to the page leaves one
 * TouchInterceptLayout in the decor view. They also check that views added after recording are
 * still named, and that an app view placed above the overlay receives touches.
 */
package io.draveza.service;

import static io.draveza.example.older.ExampleRun.centre;
import static io.draveza.example.older.ExampleRun.touch;
import static io.draveza.example.older.ExampleRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import io.draveza.example.older.ExampleApi;
import io.draveza.example.older.MainActivity;
import io.draveza.example.older.SecondActivity;
import io.draveza.model.ScreenReport;
import io.draveza.stubs.Collector;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** openSubview/closeSubview, and swipe, tap, long press and double tap on the overlay. */
@RunWith(RobolectricTestRunner.class)
public class SubviewTouchTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gesturesOnSubviewRecordedOnBothPagesAndPassedOn() throws Exception {
        ExampleApi.baseUrl = Collector.start(tmp.newFolder()).baseUrl();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Draveza.openSubview("tab");
        // The subview key is the page key with $tab appended; both reports are held by reference
        // and grow as gestures arrive.
        final ScreenReport sub = SessionManager.getPageMap().get(SessionTest.MAIN_KEY + "$tab");
        final ScreenReport all = SessionManager.getPageMap().get(SessionTest.MAIN_KEY);

        // Swiped down and tapped beside the views (x > 200), where the page takes no touch: the
        // overlay keeps each gesture, so the swipe is recorded and the quick tap is no long press.
        long t = SystemClock.uptimeMillis();
        // y moves from 150 to 390 over 120 ms while x drifts by only 4 pixels, which is recorded
        // as one swipe down from (260,150) to (264,390).
        touch(main, MotionEvent.ACTION_DOWN, 260, 150, t, t);
        touch(main, MotionEvent.ACTION_MOVE, 260, 230, t, t + 40);
        touch(main, MotionEvent.ACTION_MOVE, 262, 310, t, t + 80);
        touch(main, MotionEvent.ACTION_MOVE, 264, 390, t, t + 120);
        touch(main, MotionEvent.ACTION_UP, 264, 390, t, t + 130);
        waitFor(() -> all.getGestureCount().size() == 1);
        t = SystemClock.uptimeMillis();
        touch(main, MotionEvent.ACTION_DOWN, 260, 200, t, t);
        touch(main, MotionEvent.ACTION_UP, 260, 200, t, t + 50);
        // Idling past the long-press timeout after the up shows that a tap that has already ended
        // is not recorded as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));

        t = SystemClock.uptimeMillis();
        // This down is held past the long-press timeout before its up comes, which gives the
        // single long press at (250,300).
        touch(main, MotionEvent.ACTION_DOWN, 250, 300, t, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(main, MotionEvent.ACTION_UP, 250, 300, t, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> all.getGestureCount().size() == 2);

        int[] at = centre(main.findViewById(main.getResources().getIdentifier("tap", "id", main.getPackageName())));
        t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart on the button make one double tap, and each still clicks the
        // button, so clicks reaches 2.
        touch(main, MotionEvent.ACTION_DOWN, at[0], at[1], t, t);
        touch(main, MotionEvent.ACTION_UP, at[0], at[1], t, t + 50);
        touch(main, MotionEvent.ACTION_DOWN, at[0], at[1], t + 150, t + 150);
        touch(main, MotionEvent.ACTION_UP, at[0], at[1], t + 150, t + 200);
        waitFor(() -> all.getGestureCount().size() == 3);
        Draveza.closeSubview();

        assertEquals("the taps reach the app's button", 2, main.clicks);
        for (ScreenReport page : new ScreenReport[] {sub, all}) {
            // The TreeMap sorts the gesture names, so the string comparison does not depend on map
            // order.
            assertEquals("{$GESTURE_DOUBLE_TAP$=1, $GESTURE_LONG_PRESS$=1, $GESTURE_SWIPE_DOWN$=1}", new TreeMap<>(page.getGestureCount()).toString());
            assertEquals(2, (int) page.getClickCount().get(SessionTest.TAP));
            // Serialising with Gson shows the coordinate lists as they are sent: a swipe keeps its
            // start and end points, the other gestures one point each.
            JSONObject sent = new JSONObject(new Gson().toJson(page));
            assertEquals("[[260,150,264,390]] [[250,300]] [[" + at[0] + "," + at[1] + "]]", sent.get("swipeCoordinateList")
                    + " " + sent.get("longPressCoordinateList") + " " + sent.get("doubleTapCoordinateList"));
        }
        assertEquals("the swipe, tap and long press beside the views", 3, (int) sub.getClickCount().get("$UNRESPONSIVE$"));
        String plain = MainActivity.class.getName();
        // The subview was entered from the plain page and returned to it once; its full name has
        // no orientation prefix.
        assertEquals("{" + plain + "=1} {" + plain + "=1}", sub.getPreviousViewCount() + " " + sub.getNextViewCount());
        assertEquals(plain + "$tab", sub.getFullName());
        assertTrue(sub.getDuration() > 0);
        // Time on the plain page after a subview is left is not the next subview's.
        Thread.sleep(300);
        Draveza.openSubview("next");
        Draveza.closeSubview();
        // Opened and closed at once, so its duration stays below the 300 ms spent on the plain
        // page just before.
        assertTrue(SessionManager.getPageMap().get(SessionTest.MAIN_KEY + "$next").getDuration() < 300);

        // Back on the page after another one: the page holds one overlay, and a tap is recorded once.
        controller.pause();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        controller.stop();
        second.pause();
        controller.restart().resume();
        second.stop();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int overlays = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TouchInterceptLayout) overlays++;
        }
        // A second overlay would record each tap twice.
        assertEquals(1, overlays);
        shadowOf(Looper.getMainLooper()).idle();
        t = SystemClock.uptimeMillis();
        touch(main, MotionEvent.ACTION_DOWN, 260, 200, t, t);
        touch(main, MotionEvent.ACTION_UP, 260, 200, t, t + 50);
        // The plain page had no unresponsive count before this, so one tap gives 1; a doubled
        // record would give 2.
        assertEquals(1, (int) all.getClickCount().get("$UNRESPONSIVE$"));

        // A tap on a named view in a scroll view added after the page's views were recorded counts.
        ScrollView scroll = new ScrollView(main);
        Button late = new Button(main);
        late.setId(main.getResources().getIdentifier("late", "id", main.getPackageName()));
        scroll.addView(late, 200, 100);
        ((ViewGroup) main.findViewById(main.getResources().getIdentifier("tap", "id", main.getPackageName())).getParent()).addView(scroll, 0, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        at = centre(late);
        t = SystemClock.uptimeMillis();
        touch(main, MotionEvent.ACTION_DOWN, at[0], at[1], t, t);
        touch(main, MotionEvent.ACTION_UP, at[0], at[1], t, t + 50);
        // The id is named as package:id/late, in the same form as the tap button's key.
        assertEquals(1, (int) all.getClickCount().get("io.draveza.example.older:id/late"));

        // The app's own view of an anonymous class on top of the page gets the touches.
        final List<MotionEvent> onTop = new ArrayList<>();
        View top = new View(main) {};
        top.setOnTouchListener((v, event) -> onTop.add(event));
        // Inserted at index childCount - 1, one place below the decor view's last child.
        decor.addView(top, decor.getChildCount() - 1);
        touch(main, MotionEvent.ACTION_DOWN, 260, 200, t + 500, t + 500);
        touch(main, MotionEvent.ACTION_UP, 260, 200, t + 500, t + 550);
        // The listener returns the result of List.add, which is true, so it consumes the down and
        // both events reach it.
        assertEquals(2, onTop.size());
    }
}
