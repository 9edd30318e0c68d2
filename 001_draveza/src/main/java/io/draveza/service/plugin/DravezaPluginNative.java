/*
 * Native plugin whose parameters carry an activity and a screen callback. Survey close and open
 * events go to that callback's onStart and onStop.
 */
package io.draveza.service.plugin;

import android.app.Activity;

import io.draveza.model.ScreenCallback;

public class DravezaPluginNative implements DravezaPlugin {
    NativeParams params = new NativeParams();

    @Override
    public DravezaPluginType getType() {
        return DravezaPluginType.Native;
    }

    @Override
    public void onClosedSurveyHandler() {
        // Callers must set handler before this runs, by casting getParameters() to NativeParams.
        if (params != null) params.handler.onStart();
    }

    @Override
    public void onOpenedSurveyHandler() {
        if (params != null) params.handler.onStop();
    }

    @Override
    public DravezaPlugin.Params getParameters() {
        return params;
    }

    /**
     * This inner class is not static, so each instance belongs to its plugin.
     */
    public class NativeParams extends DravezaPlugin.Params {
        public Activity activity;
        public ScreenCallback handler;
    }
}
