package io.draveza.service.main.plugin;

/**
 * Contract for plugins created by DravezaPluginFactory.
 */
public interface DravezaPlugin {
    /**
     * Empty base type for plugin-specific parameters. Implementations subclass it to add fields.
     */
    class Params {


    }



    DravezaPluginType getType();

    void onClosedSurveyHandler();

    void onOpenedSurveyHandler();

    Params getParameters();

}
