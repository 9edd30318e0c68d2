package io.draveza.service.main.plugin;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DravezaPluginFactory {

    /**
     * Same as getPlugin(type, null).
     */
    public static DravezaPlugin getPlugin(DravezaPluginType type) {
        return getPlugin(type, null);
    }

    public static DravezaPlugin getPlugin(DravezaPluginType type, Object params) {
        DravezaPlugin  plugin = initDravezaPluginObj(type);
        return plugin;
    }

    /**
     * The plugin is loaded by class name through reflection. Returns null when the class can't be
     * found, has no no-argument constructor or fails to construct. Those failures are only logged.
     */
    private static DravezaPlugin initDravezaPluginObj(DravezaPluginType type) {

        DravezaPlugin  plugin = null;
        try {

            // The class name is this fixed prefix followed by type.toString(), so a type printing
            // "Native" loads io.draveza.service.main.plugin.DravezaPluginNative.
            Class<?> pluginClass = Class.forName("io.draveza.service.main.plugin.DravezaPlugin" + type.toString());
            Constructor<?> constructor = pluginClass.getDeclaredConstructor();
            // A loaded class that doesn't implement DravezaPlugin throws ClassCastException
            // here, and none of the catches below handle it.
            plugin = (DravezaPlugin) constructor.newInstance();

        } catch (ClassNotFoundException e) {
            Log.e("DravezaLog", "ClassNotFoundException :"+e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e("DravezaLog", "NoSuchMethodException :"+e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("DravezaLog", "InvocationTargetException :"+e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("DravezaLog", "IllegalAccessException :"+e.getMessage());
        } catch (InstantiationException e) {
            Log.e("DravezaLog", "InstantiationException :"+e.getMessage());
        }
        return plugin;
    }

}
