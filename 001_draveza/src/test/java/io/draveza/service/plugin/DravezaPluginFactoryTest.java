/*
 * Checks that the factory's Native plugin reports its type and routes survey events to the host's
 * ScreenCallback. Opening a survey must call onStop and closing it must call onStart, and a shared
 * StringBuilder records the calls in order.
 */
package io.draveza.service.plugin;

import static org.junit.Assert.assertEquals;

import io.draveza.model.ScreenCallback;

import org.junit.Test;

/** getPlugin(Native): the native plugin, which hands survey open and close to the host's callback. */
public class DravezaPluginFactoryTest {

    @Test
    public void nativePluginStopsAndRestartsTheScreen() {
        DravezaPlugin plugin = DravezaPluginFactory.getPlugin(DravezaPluginType.Native);
        final StringBuilder calls = new StringBuilder();
        ((DravezaPluginNative.NativeParams) plugin.getParameters()).handler = new ScreenCallback() {
            public void onStart() {
                calls.append("start ");
            }

            public void onStop() {
                calls.append("stop ");
            }
        };
        plugin.onOpenedSurveyHandler();
        plugin.onClosedSurveyHandler();
        // Type and calls are joined into one string so a single assert checks both, for example
        // "Native stop start ".
        assertEquals(DravezaPluginType.Native + " stop start ", plugin.getType() + " " + calls);
    }
}
