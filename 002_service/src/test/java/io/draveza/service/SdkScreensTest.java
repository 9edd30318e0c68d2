package io.draveza.service;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import io.draveza.example.Host;
import io.draveza.example.MainActivity;
import io.draveza.example.PagerActivity;
import io.draveza.service.main.helper.WebViewManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What a running session records: screens, touches, keys and the app's own content. */
public class SdkScreensTest extends JobTest {

    private ActivityController<MainActivity> main() throws Exception {
        Draveza.start(app, api());
        return Host.launch(MainActivity.class);
    }

    @Test
    public void setScreenNamesTheActivitysScreen() throws Exception {
        ActivityController<MainActivity> main = main();
        Draveza.setScreen(main.get(), "Home");
        Draveza.setScreen(main.get(), "Overlay", true);
        String actions = end(main);
        assertTrue(actions, actions.contains("\"f\":\"Home\""));
        assertTrue(actions, actions.contains("\"f\":\"Overlay\""));
    }

    @Test
    public void dialogIsAScreenUntilDismissed() throws Exception {
        ActivityController<MainActivity> main = main();
        AlertDialog dialog = main.get().showDialog();
        Host.idle();
        dialog.dismiss();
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
        Host.touch(pager.get().pager, 600, 500, 100, 500);
        Host.settle(pager.get().pager);
        String actions = end(pager);
        assertTrue(actions, actions.contains("\"f\":\"ViewPager-News\""));
        assertTrue(actions, actions.contains("\"f\":\"ViewPager-Sports\""));
    }

    @Test
    public void drawerOpenAndCloseAreScreens() throws Exception {
        Draveza.setAutoViewTracker(Draveza.AUTO_TRACKER_DRAWER_LAYOUT);
        Draveza.start(app, api());
        ActivityController<PagerActivity> pager = Host.launch(PagerActivity.class);
        Draveza.setViewPager(pager.get().pager, PagerActivity.TITLES);
        pager.get().drawer.openDrawer(Gravity.START, false);
        pager.get().drawer.closeDrawer(Gravity.START, false);
        String actions = end(pager);
        int drawer = actions.indexOf("\"f\":\"DrawerLayout\"");
        assertTrue(actions, drawer > 0);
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
        assertTrue(actions, actions.contains("\"o\":\"io.draveza.example:id/open_pager\",\"p\":[360,262]},\"t\":8193"));
        assertTrue(actions, actions.contains("\"p\":[600,900],\"t\":[100,900]},\"t\":8195"));
        assertTrue(actions, actions.contains("{\"t\":8199"));
        assertTrue(actions, actions.contains("{\"t\":8200"));
    }

    @Test
    public void secretViewTouchesHaveNoPointAndNoObject() throws Exception {
        ActivityController<MainActivity> main = main();
        Draveza.addSecretView(main.get().button);
        Host.tap(main.get().button);
        String actions = end(main);
        assertTrue(actions, actions.contains("\"t\":8193"));
        assertFalse(actions, actions.contains("[360,262]"));
        assertFalse(actions, actions.contains("open_pager"));
    }

    @Test
    public void contentAndEventLogAreRecorded() throws Exception {
        ActivityController<MainActivity> main = main();
        Draveza.setContent("article", "42");
        Draveza.addEventLog("lunch", "bibimbap");
        String actions = end(main);
        assertTrue(actions, actions.contains("article"));
        assertTrue(actions, actions.contains("bibimbap"));
        assertTrue(actions, actions.contains("\"t\":20484"));
    }

    @Test
    public void webViewIsHandedToTheWebViewManager() throws Exception {
        ActivityController<MainActivity> main = main();
        WebView web = new WebView(main.get());
        Draveza.setWebView(main.get(), web);
        assertTrue(Host.await(5, () -> !WebViewManager.getInstance().init(web, null)));
    }
}
