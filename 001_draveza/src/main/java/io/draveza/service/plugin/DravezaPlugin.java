/*
 * Plugin contract: a type tag, survey open/close callbacks and a parameter holder.
 */
package io.draveza.service.plugin;

public interface DravezaPlugin {

    class Params {
    }

    DravezaPluginType getType();

    void onClosedSurveyHandler();
    void onOpenedSurveyHandler();

    Params getParameters();
}
