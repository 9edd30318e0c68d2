/*
 * Checks that DravezaPluginFactory returns a DravezaPluginNative when asked for the Native type,
 * and that the plugin it returns reports that same type back.
 */
package io.draveza.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.draveza.service.main.plugin.DravezaPlugin;
import io.draveza.service.main.plugin.DravezaPluginFactory;
import io.draveza.service.main.plugin.DravezaPluginNative;
import io.draveza.service.main.plugin.DravezaPluginType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    @Test
    public void factoryLoadsThisPartsNativePlugin() {
        DravezaPlugin plugin = DravezaPluginFactory.getPlugin(DravezaPluginType.Native);
        assertTrue(plugin instanceof DravezaPluginNative);
        // Checks that the type round-trips, not just the class.
        assertEquals(DravezaPluginType.Native, plugin.getType());
    }
}
