/*
 * Callback that IdleChecker runs on its own timer thread after an idle period.
 */
package io.draveza.service;

interface IdleListener {

    void onIdle();
}
