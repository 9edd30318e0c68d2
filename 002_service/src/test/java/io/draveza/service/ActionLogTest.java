/*
 * Checks that ActionBuffer writes each action as one compact JSON object a line to af.txt in the
 * current session's directory. ConfigManager and then SessionManager are initialised with the
 * Robolectric application before a session is created, because the file is looked up under that
 * session. Actions go in through addAction and recordTouch, the session is ended, one more action
 * is added, and flushAll is called before reading. The expected list fixes both the key order and
 * each action's shape.
 */
package io.draveza.service;

import static org.junit.Assert.assertEquals;

import io.draveza.service.main.event.EventRecord;
import io.draveza.service.main.helper.Session;
import io.draveza.service.main.helper.SessionManager;
import io.draveza.service.main.message.ActionFlowModel;
import io.draveza.service.main.message.EventMessage;
import io.draveza.service.main.message.KeyValueObject;
import io.draveza.service.main.message.ScreenModel;
import io.draveza.service.main.service.action.ActionBuffer;
import io.draveza.service.main.support.ConfigManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 5: a session's actions reach af.txt as one JSON object a line, in the adapters' keys. */
@RunWith(RobolectricTestRunner.class)
public class ActionLogTest {

    @Test
    public void sessionActionsAreWrittenOneJsonLineEach() throws Exception {
        ConfigManager.getInstance().init(RuntimeEnvironment.getApplication());
        SessionManager.getInstance().init(RuntimeEnvironment.getApplication());
        Session session = SessionManager.getInstance().createSession();
        ActionBuffer buffer = ActionBuffer.getInstance();
        // The buffer comes from getInstance, so it is shared; it is reset before any action so
        // that only this test's eight lines are expected.
        buffer.reset();

        buffer.addAction(new ActionFlowModel(4096, 100L));
        ScreenModel screen = new ScreenModel(0, "MainActivity", "home", 0, false);
        // The size shows up inside the screen record as "p":{"w":1080,"h":1920}.
        screen.setScreenSize(1080, 1920);
        buffer.addAction(new ActionFlowModel(4353, 101L, screen));
        // A null second argument still records the touch; a single point gives "p":[40,60].
        buffer.recordTouch(new EventRecord(8193, 102L, 40, 60), null);
        buffer.recordTouch(new EventRecord(8193, 103L, 500, 900), null);
        // Type 8195 carries both points, written as "p":[500,900] and "t":[100,880] with "i":3.
        buffer.recordTouch(new EventRecord(8195, 103L, 500, 900, 100, 880), null);
        buffer.addAction(new ActionFlowModel(20484, 104L, new KeyValueObject("lunch", "bibimbap")));
        buffer.addAction(new ActionFlowModel(61440, 105L, new EventMessage("SEND_FAIL_TYPE", "requestSession::500")));
        // endSession adds {"t":4097,"u":106} itself: its "u" is one past the 105 of the last
        // action.
        buffer.endSession();
        // an action after the end still reaches the file
        buffer.addAction(new ActionFlowModel(20484, 107L, new KeyValueObject("late", "1")));
        // Nothing is read until everything is flushed, so the file holds every line, the late
        // action included.
        buffer.flushAll();

        List<String> lines = Files.readAllLines(new File(session.getSessionDir(), "af.txt").toPath());
        assertEquals(Arrays.asList(
                "{\"t\":4096,\"u\":100}",
                "{\"m\":{\"a\":\"MainActivity\",\"f\":\"home\",\"r\":0,\"t\":0,\"p\":{\"w\":1080,\"h\":1920}},\"t\":4353,\"u\":101}",
                "{\"m\":{\"p\":[40,60]},\"t\":8193,\"u\":102}",
                "{\"m\":{\"i\":3,\"p\":[500,900],\"t\":[100,880]},\"t\":8195,\"u\":103}",
                "{\"m\":{\"a\":\"lunch\",\"o\":\"bibimbap\"},\"t\":20484,\"u\":104}",
                "{\"m\":{\"t\":\"SEND_FAIL_TYPE\",\"v\":\"requestSession::500\"},\"t\":61440,\"u\":105}",
                "{\"t\":4097,\"u\":106}",
                "{\"m\":{\"a\":\"late\",\"o\":\"1\"},\"t\":20484,\"u\":107}"), lines);
        // Each line must parse alone; a malformed line throws JSONException and fails the test.
        for (String line : lines) {
            new JSONObject(line);
        }
    }
}
