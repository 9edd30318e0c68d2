/*
 * Listener with two hooks, onStart and onStop, neither of which takes arguments.
 */
package io.draveza.model;

public interface ScreenCallback {
    void onStart();
    void onStop();
}
