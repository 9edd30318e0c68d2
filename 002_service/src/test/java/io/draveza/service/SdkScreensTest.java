/*
 * Checks what a running session records: named screens, dialogs, pager pages, drawer opens,
 * touches, swipes, keys, secret views, content and event logs. It also checks that the recording
 * leaves the app's own behaviour intact, with accessibility events still sent and a click counted
 * once, and that a WebView reaches WebViewManager. Most tests start the SDK through main(), act on
 * the activity, and then search the action lines that end() returns.
 */
package io.draveza.service;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccessibilityManager;

import io.draveza.example.Host;
import io.draveza.example.MainActivity;
import io.draveza.example.PagerActivity;
import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.event.PagerKey;
import io.draveza.service.main.event.ScrollTarget;
import io.draveza.service.main.helper.WebViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a running session records: screens, touches, keys and the app's own content. */
public class SdkScreensTest extends JobTest {

    /**
     * Starts the SDK before launching, so MainActivity opens inside the session.
     */
    private ActivityController<MainActivity> main() throws Exception {
        Draveza.start(app, api());
        return Host.launch(MainActivity.class);
    }

    @Test
    public void setScreenNamesTheActivitysScreen() throws Exception {
        ActivityController<MainActivity> main = main();
        Draveza.setScreen(main.get(), "Home");
        // With the extra true argument the second name is recorded as well, instead of replacing
        // the first.
        Draveza.setScreen(main.get(), "Overlay", true);
        String actions = end(main);
        assertTrue(actions, actions.contains("\"f\":\"Home\""));
        assertTrue(actions, actions.contains("\"f\":\"Overlay\""));
    }

    @Test
    public void dialogIsAScreenUntilDismissed() throws Exception {
        ActivityController<MainActivity> main = main();
        AlertDialog dialog = main.get().showDialog();
        // Idled so the dialog's screen is recorded before it goes away.
        Host.idle();
        dialog.dismiss();
        // Focus returning to the activity is what the test expects to bring back a MainActivity
        // screen record after the dialog's.
        main.windowFocusChanged(true);
        Host.idle();
        String actions = end(main);
        int shown = actions.indexOf("\"f\":\"HelloDialog\"");
        assertTrue(actions, shown > 0);
        assertTrue(actions, actions.indexOf("{\"a\":\"io.draveza.example.MainActivity\",\"r\"", shown) > 0);
    }

    @Test
    public void pagerPagesAreScreensNamedByTitle() throws Exception {
        Draveza.start(app, api());
        ActivityController<PagerActivity> pager = Host.launch(PagerActivity.class);
        // as the first activity, its onCreate call came before the session: the app sets it again
        Draveza.setViewPager(pager.get().pager, PagerActivity.TITLES);
        // keys of one activity are equal, in a hash set too
        assertEquals(1, new HashSet<>(Arrays.asList(new PagerKey(pager.get().pager, PagerActivity.TITLES), new PagerKey(pager.get().pager, null))).size());
        // A swipe from x 600 to x 100 moves to the next page; settle lets the scroll finish, so
        // both "News" and "Sports" are recorded with the "ViewPager-" prefix.
        Host.touch(pager.get().pager, 600, 500, 100, 500);
        Host.settle(pager.get().pager);
        String actions = end(pager);
        assertTrue(actions, actions.contains("\"f\":\"ViewPager-News\""));
        assertTrue(actions, actions.contains("\"f\":\"ViewPager-Sports\""));
    }

    @Test
    public void drawerOpenAndCloseAreScreens() throws Exception {
        // Set before Draveza.start, so drawer tracking is on from the session's start.
        Draveza.setAutoViewTracker(Draveza.AUTO_TRACKER_DRAWER_LAYOUT);
        Draveza.start(app, api());
        ActivityController<PagerActivity> pager = Host.launch(PagerActivity.class);
        Draveza.setViewPager(pager.get().pager, PagerActivity.TITLES);
        pager.get().drawer.openDrawer(Gravity.START, false);
        pager.get().drawer.closeDrawer(Gravity.START, false);
        String actions = end(pager);
        int drawer = actions.indexOf("\"f\":\"DrawerLayout\"");
        assertTrue(actions, drawer > 0);
        // After the drawer closes, the current page's screen is recorded again.
        assertTrue(actions, actions.indexOf("\"f\":\"ViewPager-News\"", drawer) > 0);
    }

    @Test
    public void touchesSwipesAndKeysAreRecorded() throws Exception {
        ActivityController<MainActivity> main = main();
        Host.tap(main.get().button);
        Host.touch(main.get().button, 600, 900, 100, 900);
        Host.key(main.get(), KeyEvent.KEYCODE_MENU);
        Host.key(main.get(), KeyEvent.KEYCODE_BACK);
        String actions = end(main);
        // The tap lands at the button's centre: x 360 is half the 720-pixel width of a 360 dp
        // screen at xhdpi (2x).
        assertTrue(actions, actions.contains("\"o\":\"io.draveza.example:id/open_pager\",\"p\":[360,262]},\"t\":8193"));
        // The swipe is recorded with both its start and its end point as type 8195.
        assertTrue(actions, actions.contains("\"p\":[600,900],\"t\":[100,900]},\"t\":8195"));
        // Each of the two keys shows up as an action of its own type.
        assertTrue(actions, actions.contains("{\"t\":8199"));
        assertTrue(actions, actions.contains("{\"t\":8200"));
    }

    @Test
    public void touchedViewsStillSendTheirAccessibilityEvents() throws Exception {
        ActivityController<MainActivity> main = main();
        ShadowAccessibilityManager a11y = shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE));
        // Enabled so the shadow keeps the events the views send.
        a11y.setEnabled(true);
        Button button = main.get().button;
        int[] at = new int[2];
        // Screen coordinates, so the touch below starts inside the button.
        button.getLocationOnScreen(at);
        // a finger that leaves the button: no click, the SDK's delegate stays on the button
        Host.touch(button, at[0] + 10, at[1] + 10, at[0] + 10, at[1] + 900);
        button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        Host.tap(button);
        List<Integer> sent = new ArrayList<>();
        for (AccessibilityEvent event : a11y.getSentAccessibilityEvents()) sent.add(event.getEventType());
        assertTrue(sent.toString(), sent.contains(AccessibilityEvent.TYPE_VIEW_FOCUSED));
        assertTrue(sent.toString(), sent.contains(AccessibilityEvent.TYPE_VIEW_CLICKED));
        // Only the tap counts; the touch that left the button adds no click.
        assertEquals(1, main.get().clicks);
    }

    @Test
    public void viewsWithAGeneratedIdAreTakenWithoutError() throws Exception {
        ActivityController<MainActivity> main = main();
        // A generated id has no resource name behind it.
        main.get().button.setId(View.generateViewId());
        Host.tap(main.get().button);
        Draveza.addSecretView(main.get().button);
        Draveza.takeScreenshot(true);
        String actions = end(main);
        assertTrue(actions, actions.contains("\"t\":8193"));
        // No recorded error text names these methods.
        assertFalse(actions, actions.contains("getViewObjectInfoModel"));
        assertFalse(actions, actions.contains("isSecretSpace"));
    }

    @Test
    public void secretViewTouchesHaveNoPointAndNoObject() throws Exception {
        ActivityController<MainActivity> main = main();
        Draveza.addSecretView(main.get().button);
        Host.tap(main.get().button);
        String actions = end(main);
        assertTrue(actions, actions.contains("\"t\":8193"));
        // The button's centre point and its id name are both left out.
        assertFalse(actions, actions.contains("[360,262]"));
        assertFalse(actions, actions.contains("open_pager"));
    }

    @Test
    public void contentAndEventLogAreRecorded() throws Exception {
        ActivityController<MainActivity> main = main();
        // a scroll target without its view: the event thread takes the events after it
        DravezaSdk.getInstance().dispatchEvent(19, new ScrollTarget());
        Draveza.setContent("article", "42");
        Draveza.addEventLog("lunch", "bibimbap");
        String actions = end(main);
        assertTrue(actions, actions.contains("article"));
        assertTrue(actions, actions.contains("bibimbap"));
        // The event log entry is recorded with the same type as the KeyValueObject action in
        // ActionLogTest.
        assertTrue(actions, actions.contains("\"t\":20484"));
    }

    @Test
    public void webViewIsHandedToTheWebViewManager() throws Exception {
        ActivityController<MainActivity> main = main();
        WebView web = new WebView(main.get());
        Draveza.setWebView(main.get(), web);
        // Polls init with the same view until it returns false, which the test takes as the view
        // having been handed over already.
        assertTrue(Host.await(5, () -> !WebViewManager.getInstance().init(web, null)));
    }
}
