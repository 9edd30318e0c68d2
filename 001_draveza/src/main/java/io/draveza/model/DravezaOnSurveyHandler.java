package io.draveza.model;

/***
 * When the action of the survey is started and terminated, the event is notified to the callback method.
 */
public interface DravezaOnSurveyHandler {
    /**
     * onSurveyClosed is the matching call when that survey ends.
     */
    void onSurveyOpened();
    void onSurveyClosed();
}
