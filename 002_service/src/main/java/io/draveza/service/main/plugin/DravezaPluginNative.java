/*
 * Plugin that DravezaPluginFactory loads by reflection for the Native type. Both survey handlers
 * do nothing, and getParameters returns a single NativeParams whose activity starts null.
 */
package io.draveza.service.main.plugin;

import android.app.Activity;

public class DravezaPluginNative implements DravezaPlugin{

    /**
     * An inner, non-static class, so each NativeParams holds a reference to the plugin that
     * created it.
     */
    public class NativeParams extends Params {
        public Activity activity;
    }

    /**
     * Created once per plugin, so callers that set activity on the returned object change this
     * shared instance.
     */
    NativeParams params = new NativeParams() ;


    @Override
    public DravezaPluginType getType() {
        return DravezaPluginType.Native;
    }

    @Override
    public void onClosedSurveyHandler() {

    }


    @Override
    public void onOpenedSurveyHandler() {

    }


    @Override
    public DravezaPlugin.Params getParameters() {
        return params;
    }
}
