/*
 * Follows one session through the collector. MainActivity opens it with a POST to the sessions
 * path, and a tap on the button is recorded. Moving to SecondActivity and stopping both pages
 * closes it with a PUT whose fields carry the page statistics as JSON. A second launch then checks
 * that a screenshot the collector already holds is not sent again. The other tests share MAIN_KEY
 * and TAP as the portrait page key and the view key the SDK uses.
 */
package io.draveza.service;

import static io.draveza.example.older.ExampleRun.centre;
import static io.draveza.example.older.ExampleRun.sent;
import static io.draveza.example.older.ExampleRun.touch;
import static io.draveza.example.older.ExampleRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;

import io.draveza.example.older.ExampleApi;
import io.draveza.example.older.ExampleRun;
import io.draveza.example.older.MainActivity;
import io.draveza.example.older.SecondActivity;
import io.draveza.stubs.Collector;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** activityStart, a tap, activityStop and the idle end: what the collector gets for a session. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    static final String MAIN = MainActivity.class.getName();
    static final String MAIN_KEY = "$PORTRAIT$" + MAIN;
    static final String TAP = "io.draveza.example.older:id/tap";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sessionOpenedRecordedAndSentAtIdleEnd() throws Exception {
        final Collector collector = Collector.start(tmp.newFolder());
        ExampleApi.baseUrl = collector.baseUrl();
        ExampleRun.playSystem();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final SessionInfo info = SessionManager.getSessionInfo();
        // Waits for the screenshot as well as the token, because the PUT must later carry
        // encodedImage for the main page.
        waitFor(() -> info.accessToken != null && SessionManager.getPageMap().get(MAIN_KEY).getEncodedImage() != null);
        // The open request has to be the first request the collector saw.
        Map<String, String> open = collector.requests().get(0).fields;
        assertEquals("POST /v1/enduser/sessions", collector.requests().get(0).method + " " + collector.requests().get(0).path);
        // The api key comes from ExampleApi and the device id from playSystem; location is the
        // activity's simple name.
        assertEquals("example-api-key 1.2.3 7 example-device MainActivity " + Build.MODEL + " " + Build.VERSION.RELEASE,
                String.join(" ", open.get("app_session[api_key]"), open.get("app_session[app_version_name]"),
                        open.get("app_session[app_version_code]"), open.get("app_session[device_id]"),
                        open.get("app_session[location]"), open.get("app_session[device_model]"), open.get("app_session[os_version]")));
        assertFalse(info.id.isEmpty());

        // Looked up in the example package, which is also the app's package; centre gives window
        // coordinates, and touch passes them straight to the activity.
        int[] at = centre(main.get().findViewById(main.get().getResources().getIdentifier("tap", "id", MainActivity.class.getPackage().getName())));
        long now = SystemClock.uptimeMillis();
        touch(main.get(), MotionEvent.ACTION_DOWN, at[0], at[1], now, now);
        touch(main.get(), MotionEvent.ACTION_UP, at[0], at[1], now, now + 50);
        // Recording the tap must not stop it from reaching the button.
        assertEquals("the tap reaches the app's button", 1, main.get().clicks);

        main.pause();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        main.stop();
        second.pause().stop();
        // Nothing in the test ends the session itself; the PUT arrives after both pages have
        // stopped.
        waitFor(() -> sent(collector, "PUT") == 1);
        Map<String, String> end = last(collector.requests()).fields;
        // The action is delete, the token is the one from the open reply, and the limit is 1000
        // after setSessionEndTime(1).
        assertEquals("delete " + info.accessToken + " 1000", end.get("online_session[action]") + " "
                + end.get("online_session[access_token]") + " " + end.get("online_session[life_cycle_limit_time]"));
        JSONObject pages = new JSONObject(end.get("online_session[app_view_activity]"));
        JSONObject page = pages.getJSONObject(MAIN_KEY);
        assertTrue(page.getLong("duration") > 0);
        assertFalse(page.getString("encodedImage").isEmpty());
        // The main page was reached from the launch marker and left for SecondActivity, once each;
        // these keys carry no orientation prefix, unlike the page keys.
        assertEquals("{\"$APP_LAUNCH$\":1} {\"" + SecondActivity.class.getName() + "\":1}",
                page.getJSONObject("previousViewCount") + " " + page.getJSONObject("nextViewCount"));
        assertEquals(1, page.getJSONObject("clickCount").getInt(TAP));
        // One click, stored as an [x, y] pair at the window point that was tapped.
        assertEquals("[[" + at[0] + "," + at[1] + "]]", page.getJSONArray("clickCoordinateList").toString());
        assertTrue(page.getJSONObject("objectList").has(TAP));
        assertEquals(1, pages.getJSONObject("$APP_QUIT$").getJSONObject("previousViewCount").getInt(SecondActivity.class.getName()));
        // The flow lists the steps in order; a page entry has no objectId, so optString gives an
        // empty string, while a click entry names the view.
        JSONArray flow = new JSONArray(end.get("online_session[app_view_flow]"));
        StringBuilder screens = new StringBuilder();
        for (int i = 0; i < flow.length(); i++) {
            screens.append(flow.getJSONObject(i).getString("screenName")).append(' ').append(flow.getJSONObject(i).optString("objectId")).append(';');
        }
        assertEquals(MAIN + " ;" + MAIN + " " + TAP + ";" + SecondActivity.class.getName() + " ;$APP_QUIT$ ;", screens.toString());

        // The next session: the collector already holds the main page's screenshot.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        waitFor(() -> sent(collector, "PUT") == 2);
        assertEquals(2, sent(collector, "POST"));
        page = new JSONObject(last(collector.requests()).fields.get("online_session[app_view_activity]")).getJSONObject(MAIN_KEY);
        // The key is left out rather than sent empty.
        assertFalse(page.has("encodedImage"));
    }

    static Collector.Request last(List<Collector.Request> requests) {
        // Throws on an empty list; callers use it only after waiting for a PUT.
        return requests.get(requests.size() - 1);
    }
}
