/*
 * A lazily created singleton holding one flag; getInstance is synchronized so concurrent first
 * calls share one instance, while the flag itself has no lock.
 */
package io.draveza.service;

/**
 * Settings of the bubble service. While hide-UI is on, the bubble is not shown.
 */
public class BubbleSettings {

    private static BubbleSettings instance;
    private boolean hideUi;

    public static synchronized BubbleSettings getInstance() {
        if (instance == null) {
            instance = new BubbleSettings();
        }
        return instance;
    }

    public void setHideUi(boolean hideUi) {
        this.hideUi = hideUi;
    }

    public boolean isHideUi() {
        return hideUi;
    }
}
