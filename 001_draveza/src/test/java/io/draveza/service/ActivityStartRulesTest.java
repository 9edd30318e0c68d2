/*
 * Runs with the landscape qualifier, so every page key the SDK records starts with $LANDSCAPE$.
 * The first activityStart passes no api and MainActivity then supplies an ExampleApi. A later
 * start without an api must leave that ExampleApi in SessionManager.
 */
package io.draveza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.draveza.example.older.ExampleApi;
import io.draveza.example.older.MainActivity;
import io.draveza.example.older.SecondActivity;
import io.draveza.stubs.Collector;

import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A first activityStart with no key anywhere; a later one without an api keeps the one given in code; pages keep their orientation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ActivityStartRulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void laterStartWithoutApiInLandscape() throws Exception {
        ExampleApi.baseUrl = Collector.start(tmp.newFolder()).baseUrl();
        // The first start gives no api, and the manifest holds no key: the app carries on.
        Draveza.activityStart(Robolectric.buildActivity(SecondActivity.class).create().get());
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second start without an api, made after MainActivity gave one.
        Draveza.activityStart(Robolectric.buildActivity(SecondActivity.class).create().get());
        assertTrue(SessionManager.getInstance().api instanceof ExampleApi);
        // The TreeSet sorts the keys, so the comparison does not depend on map order: $APP_LAUNCH$
        // comes first because A precedes L, and MainActivity comes before SecondActivity.
        assertEquals("[$APP_LAUNCH$, $LANDSCAPE$" + MainActivity.class.getName() + ", $LANDSCAPE$" + SecondActivity.class.getName() + "]",
                new TreeSet<>(SessionManager.getPageMap().keySet()).toString());
    }
}
