/*
 * Runs a dev-key session end to end through Draveza's public API against a local Collector. A
 * hand-delivered install-referrer broadcast, the SDK start, setUserInfo, an activity showing one
 * button and takeScreenshot(true) come in that order. The test then polls the collector until the
 * screen (/v), object (/o) and icon (/i) uploads have all arrived, keys every request by its path,
 * and checks the session JSON sent under an "/s/" path together with each upload's "d" field and
 * non-empty "f" file.
 */
package io.draveza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import io.draveza.example.Host;
import io.draveza.service.main.DravezaInstallReceiver;
import io.draveza.service.main.support.ApiUrls;
import io.draveza.stubs.Collector;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The uploads of a dev-key session through Draveza's public API: the install referrer
 * and setUserInfo in the session JSON, the app icon (/i), and takeScreenshot(true)'s screen (/v)
 * and object (/o) images. One SDK start per class: the SDK's singletons outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DevKeyUploadTest {

    /**
     * Gives the collector a fresh directory that is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void devKeySessionSendsReferrerUserIconScreenAndObjects() throws Exception {
        Host.reset();
        Host.serve();
        Collector collector = Collector.start(folder.newFolder());
        // Set before the SDK is touched, so every request the test looks at goes to the collector.
        ApiUrls.apiBaseUrl = collector.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is called directly, before Draveza.start; the referrer string and its
        // timestamp come back as "r" and "rt" in the session JSON.
        new DravezaInstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=shop").putExtra("referrer_timestamp_seconds", 1700000000L));
        Draveza.start(app, "devExampleKey");
        // Only the 30 is checked, under "a"; the user object must have no "g" key at all.
        Draveza.setUserInfo(new UserInfo("kim", 7, 30));
        Activity activity = Host.launch(Activity.class).get();
        Button order = new Button(activity);
        // A framework id, so the object upload names it "android:id/button1".
        order.setId(android.R.id.button1);
        order.setOnClickListener(v -> { });
        activity.setContentView(order);
        shadowOf(Looper.getMainLooper()).idle(); // laid out, so the button is one of the screen's objects
        Draveza.takeScreenshot(true);

        Map<String, Collector.Request> sent = new HashMap<>();
        // At most 100 rounds of 100 ms looper time plus 100 ms real sleep, so roughly 10 s of real
        // time, stopping as soon as v, o and i are all present.
        for (int i = 0; i < 100 && !(sent.containsKey("v") && sent.containsKey("o") && sent.containsKey("i")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            for (Collector.Request request : collector.requests()) {
                // Any path containing "/s/" is keyed "s", and every other path by its last
                // segment; requests seen again simply overwrite the same entry.
                sent.put(request.path.contains("/s/") ? "s" : request.path.substring(request.path.lastIndexOf('/') + 1), request);
            }
        }
        // Stopped only after polling; the assertions read the requests already gathered.
        collector.stop();

        // The session JSON is the request body, whereas the uploads carry their JSON in the "d"
        // multipart field.
        JSONObject open = new JSONObject(sent.get("s").body);
        assertEquals("utm_source=shop", open.getJSONObject("s").getString("r"));
        assertEquals(1700000000L, open.getJSONObject("s").getLong("rt"));
        JSONObject user = open.getJSONObject("u");
        assertEquals("kim", user.getString("i"));
        assertEquals(30, user.getInt("a"));
        assertFalse(user.has("g"));
        assertTrue(sent.get("i").files.get("f").length > 0);
        assertEquals(Activity.class.getName(), new JSONObject(sent.get("v").fields.get("d")).getJSONObject("s").getString("a"));
        assertTrue(sent.get("v").files.get("f").length > 0);
        assertEquals("android:id/button1", new JSONObject(sent.get("o").fields.get("d")).getJSONObject("o").getString("i"));
        assertTrue(sent.get("o").files.get("f").length > 0);
    }
}
