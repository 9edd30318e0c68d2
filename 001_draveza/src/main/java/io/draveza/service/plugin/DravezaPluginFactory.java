package io.draveza.service.plugin;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class DravezaPluginFactory {
    public static DravezaPlugin getPlugin(DravezaPluginType type) {
        return getPlugin(type, null);
    }
    public static DravezaPlugin getPlugin(DravezaPluginType type, Object args) {
        return initDravezaPluginObj(type);
    }

    /**
     * Any reflection failure is only logged, and null is returned. A null type throws
     * NullPointerException, and a found class not implementing DravezaPlugin throws
     * ClassCastException; neither is caught.
     */
    private static DravezaPlugin initDravezaPluginObj(DravezaPluginType type) {
        DravezaPlugin plugin = null;
        // The class needs an accessible no-argument constructor, or this ends in a logged
        // exception.
        try {
            // The implementation class is named after the plugin type, e.g. DravezaPluginNative
            plugin = (DravezaPlugin) Class.forName("io.draveza.service.plugin.DravezaPlugin" + type.toString()).getDeclaredConstructor().newInstance();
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
