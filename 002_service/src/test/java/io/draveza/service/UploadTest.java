/*
 * Runs the request thread against a local Collector on a temporary folder and checks the three
 * uploads it makes after a session open (120), a resend (122) and a close (121) are queued. Two
 * sessions are recorded on disk first, each with one buffered action, and the worker is given a
 * Wi-Fi network. The test waits until the collector holds three requests and the current session's
 * folder is gone. It then checks the paths and bodies, the gzip action types, and that settings
 * from the open's reply reach the close. Finally it checks that a later DravezaAPI request leaves
 * no TDC project key header on the shared client.
 */
package io.draveza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.loopj.android.http.JsonHttpResponseHandler;

import io.draveza.service.main.event.TypedValue;
import io.draveza.service.main.helper.Session;
import io.draveza.service.main.helper.SessionManager;
import io.draveza.service.main.key.DravezaAPI;
import io.draveza.service.main.key.TDCAPI;
import io.draveza.service.main.message.ActionFlowModel;
import io.draveza.service.main.service.action.ActionBuffer;
import io.draveza.service.main.service.request.ApiClient;
import io.draveza.service.main.service.request.RequestThread;
import io.draveza.service.main.support.ApiUrls;
import io.draveza.service.main.support.ConfigManager;
import io.draveza.stubs.Collector;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6: the request thread's open (120), close (121) and resend of an earlier run's session (122). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * JUnit gives each run a fresh folder and deletes it afterward, so the collector's stored
     * state never carries over between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Resetting the buffer keeps actions from an earlier recording out of this session; only type
     * 4096 is added here, though each close is later expected to carry 4096 followed by 4097.
     */
    private static Session recordSession(Application app) {
        SessionManager.getInstance().init(app);
        Session session = SessionManager.getInstance().createSession();
        ActionBuffer.getInstance().reset();
        ActionBuffer.getInstance().addAction(new ActionFlowModel(4096, 10L));
        ActionBuffer.getInstance().endSession();
        return session;
    }

    @Test
    public void sessionIsOpenedClosedAndEarlierOneResent() throws Exception {
        File state = folder.newFolder();
        // Setting d to "oox" rather than the collector's default lets the final check prove that
        // the open's reply was applied to the later close.
        Files.write(new File(state, "collector.properties").toPath(), "d=oox\n".getBytes());
        Collector collector = Collector.start(state);
        // Collector.start(dir) binds port 0, so the OS picks a free port; the base URL is only
        // known after the server has started.
        ApiUrls.partnerBaseUrl = collector.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().init(app);
        io.draveza.service.main.SessionManager sdk = io.draveza.service.main.SessionManager.getInstance();
        sdk.initialize(app);
        // a TDC project key: its base URL, and the api kept with each session on disk
        sdk.api = new TDCAPI("exampleProject");
        assertEquals(collector.baseUrl() + "/v2/a/exampleProject/sv/home", sdk.api.getUploadScrollScreenShotUrl("home"));
        // Recorded in order: earlier stands for a previous run's session, which 122 resends, and
        // current is the one that 120 opens and 121 closes.
        Session earlier = recordSession(app);
        Session current = recordSession(app);

        // the host is on Wi-Fi (Robolectric's default network has no type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // The shadow's newInstance leaves the type name unset, so it is written by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        RequestThread worker = new RequestThread(app);
        worker.resetSettings(false);
        worker.start();
        try {
            // The expected request order below (open current, close earlier, close current)
            // follows this enqueue order.
            worker.enqueueItem(new TypedValue(120, null));
            worker.enqueueItem(new TypedValue(122, null));
            worker.enqueueItem(new TypedValue(121, null));
            // Waits at most 200 × 100 ms = 20 s; a timeout is not reported here but shows up as
            // failing assertions below.
            for (int i = 0; i < 200 && (collector.requests().size() < 3 || current.getSessionDir().exists()); i++) {
                Thread.sleep(100);
            }
            // the next request, to another endpoint set, goes without the project key header
            ApiUrls.apiBaseUrl = collector.baseUrl();
            ApiClient.sendEntity(128, app, new DravezaAPI("otherKey"), new StringEntity("{}"), new JsonHttpResponseHandler());
            // The header map is read by reflection from ApiClient's static default client, the
            // same client the 128 request went through.
            Map<String, String> headers = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ApiClient.class, "defaultClient"), "clientHeaderMap");
            assertFalse(headers.containsKey(TDCAPI.HTTP_HEADER_TDCPROJECTKEY));
        } finally {
            // Runs even when an assertion fails, so the worker thread and the HTTP server's port
            // do not outlive the test.
            worker.interrupt();
            collector.stop();
        }

        // Session paths are /v2/a/<project>/s/<deviceId>/<sessionId>, with /c added for a close;
        // the collector's pattern takes these as groups 3 and 4.
        String session = "/v2/a/exampleProject/s/" + sdk.deviceId + "/";
        // Only the first three requests are compared; any later one, such as the type-128 request,
        // is left out.
        List<Collector.Request> requests = collector.requests().subList(0, 3);
        List<String> paths = new ArrayList<>();
        for (Collector.Request request : requests) {
            paths.add(request.path);
        }
        assertEquals(Arrays.asList(session + current.getSessionId(), session + earlier.getSessionId() + "/c",
                session + current.getSessionId() + "/c"), paths);
        assertEquals(current.getSessionId(), new JSONObject(requests.get(0).body).getJSONObject("s").getString("i"));
        // Each close is multipart; its file part f is a gzip of action lines, which
        // Collector.actionTypes decodes into types.
        for (Collector.Request close : requests.subList(1, 3)) {
            assertEquals(Arrays.asList(4096, 4097), Collector.actionTypes(close.files.get("f")));
        }
        // the open's reply applied: the session resumed (w 1) under the reply's transport method
        JSONObject closed = new JSONObject(requests.get(2).fields.get("d"));
        assertEquals(1, closed.getInt("w"));
        assertEquals("oox", closed.getString("r"));
        // Both folders are expected to be gone once their sessions are uploaded.
        assertFalse(earlier.getSessionDir().exists());
        assertFalse(current.getSessionDir().exists());
    }
}
