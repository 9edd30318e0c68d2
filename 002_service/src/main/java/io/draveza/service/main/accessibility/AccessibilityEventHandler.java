/*
 * Callback for view events seen through accessibility, giving the implementer the view, the SDK's
 * EventRecord, the target's ActionObjectInfo and the int event type.
 */
package io.draveza.service.main.accessibility;

import android.view.View;

import io.draveza.service.main.event.EventRecord;
import io.draveza.service.main.message.ActionObjectInfo;

/**
 * Receives the click and long click that an AccessibilityDelegateWrapper observes on its view.
 */
public interface AccessibilityEventHandler {
    void handleEvent(View host, EventRecord record, ActionObjectInfo modelInfo, int eventType);
}
