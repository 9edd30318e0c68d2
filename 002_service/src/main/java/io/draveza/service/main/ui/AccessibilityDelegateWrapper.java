/*
 * Wraps a view's existing accessibility delegate so that click and long-click accessibility events
 * are reported to an AccessibilityEventHandler, together with the current EventRecord and
 * ActionObjectInfo, and are then forwarded unchanged. Every other overridden callback goes to the
 * wrapped delegate when there is one, and otherwise falls back to the base
 * View.AccessibilityDelegate behaviour. This keeps the view's own accessibility output as it was.
 * The record and object info can be replaced after construction, and each click uses whatever
 * values are set at that moment.
 */
package io.draveza.service.main.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import io.draveza.service.main.accessibility.AccessibilityEventHandler;
import io.draveza.service.main.event.EventRecord;
import io.draveza.service.main.message.ActionObjectInfo;

/**
 * custom view에 대한 터치이벤트를 처리하기 위한 AccessibilityDelegateWrapper class
 */
public class AccessibilityDelegateWrapper extends View.AccessibilityDelegate {
    /**
     * May be null when the view had no delegate of its own; every override checks it and uses the
     * superclass implementation instead.
     */
    private View.AccessibilityDelegate originalDelegate; // custom view 원본 delegate
    private AccessibilityEventHandler eventHandler;    // accessibilityEvent와 관련된 처리를 하는 객체
    private EventRecord record;  // event record 정보를 가지고 있는 변수
    private ActionObjectInfo objectInfo;   // 대상 객체 정보를 가지고 있는 변수

    /**
     * eventHandler is called on each click or long-click event without a null check, so it must be
     * non-null; the other three arguments are stored as given.
     */
    public AccessibilityDelegateWrapper(
            View.AccessibilityDelegate originalDelegate,
            EventRecord record,
            ActionObjectInfo objectInfo,
            AccessibilityEventHandler eventHandler
    ) {
        this.originalDelegate = originalDelegate;
        this.eventHandler = eventHandler;
        this.record = record;
        this.objectInfo = objectInfo;
    }

    /**
     * 클릭, 롱클릭 이벤트는 핸들러로 넘긴 뒤 원본 delegate 로 전달
     */
    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        // Only these two event types are reported, and the handler runs before forwarding. An
        // exception thrown by the handler is not caught here, so it would also stop the event from
        // reaching the wrapped delegate.
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED
                || eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
            eventHandler.handleEvent(host, record, objectInfo, eventType);
        }
        // Every event type is forwarded, including the two reported above, so reporting never
        // replaces normal delivery.
        if (originalDelegate != null) {
            originalDelegate.sendAccessibilityEvent(host, eventType);
        } else {
            super.sendAccessibilityEvent(host, eventType);
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Actions are not reported here; the delegated result is returned as is.
        if (originalDelegate != null) {
            return originalDelegate.performAccessibilityAction(host, action, args);
        }
        return super.performAccessibilityAction(host, action, args);
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        if (originalDelegate != null) {
            originalDelegate.sendAccessibilityEventUnchecked(host, event);
        } else {
            super.sendAccessibilityEventUnchecked(host, event);
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        if (originalDelegate != null) {
            return originalDelegate.dispatchPopulateAccessibilityEvent(host, event);
        }
        return super.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        if (originalDelegate != null) {
            originalDelegate.onPopulateAccessibilityEvent(host, event);
        } else {
            super.onPopulateAccessibilityEvent(host, event);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        if (originalDelegate != null) {
            originalDelegate.onInitializeAccessibilityEvent(host, event);
        } else {
            super.onInitializeAccessibilityEvent(host, event);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        if (originalDelegate != null) {
            originalDelegate.onInitializeAccessibilityNodeInfo(host, info);
        } else {
            super.onInitializeAccessibilityNodeInfo(host, info);
        }
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(
            ViewGroup host,
            View child,
            AccessibilityEvent event
    ) {
        if (originalDelegate != null) {
            return originalDelegate.onRequestSendAccessibilityEvent(host, child, event);
        }
        return super.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        if (originalDelegate != null) {
            return originalDelegate.getAccessibilityNodeProvider(host);
        }
        return super.getAccessibilityNodeProvider(host);
    }

    /**
     * Affects only events sent after this call; the field is neither volatile nor synchronized.
     */
    public void setRecord(EventRecord record) {
        this.record = record;
    }

    /**
     * Same rule as setRecord: only later click events see the new value.
     */
    public void setObjectInfo(ActionObjectInfo objectInfo) {
        this.objectInfo = objectInfo;
    }
}
