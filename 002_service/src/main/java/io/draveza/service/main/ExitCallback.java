/*
 * No-argument hook run once the app counts as left; the implementer decides what follows.
 */
package io.draveza.service.main;

/**
 * Called by ActivityExitChecker when no activity came back within the session timeout.
 */
public interface ExitCallback {
    void onExit();
}
