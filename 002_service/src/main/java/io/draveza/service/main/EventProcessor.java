/*
 * Callers on any thread hand TypedValue items to enqueue, and run takes them one at a time in
 * arrival order and dispatches them by type code. Tracker handlers therefore run serially on this
 * one thread, which is also where WebViewManager is set up with the tracker. Service events are
 * forwarded only while DravezaService reports running; otherwise they are dropped, with a log in
 * debug mode. The queue holds at most 20 pending items, and producers are not blocked when it is
 * full.
 */
package io.draveza.service.main;

import android.app.Activity;
import android.content.Context;

import io.draveza.service.main.event.FragmentTagEvent;
import io.draveza.service.main.event.EventRecord;
import io.draveza.service.main.event.ScrollTarget;
import io.draveza.service.main.event.PagerKey;
import io.draveza.service.main.event.TypedValue;
import io.draveza.service.main.event.WebViewHolder;
import io.draveza.service.main.helper.WebViewManager;
import io.draveza.service.main.message.KeyValueObject;
import io.draveza.service.main.message.CrashReport;
import io.draveza.service.main.message.EventMessage;
import io.draveza.service.main.message.DialogEvent;
import io.draveza.service.main.service.DravezaService;
import io.draveza.service.main.service.action.EventTracker;
import io.draveza.service.main.support.ErrorReporter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Single consumer thread. Types below 100 go to EventTracker on this thread; the listed types of
 * 100 and above go to DravezaService.
 */
public class EventProcessor extends Thread {
    /**
     * Nothing here sets this false; the loop ends through the break on interrupt.
     */
    private boolean running = true;
    /**
     * Capacity 20 with fair ordering; the payload type expected for each code is fixed by the
     * switch in run.
     */
    private BlockingQueue<TypedValue> eventQueue = new ArrayBlockingQueue<TypedValue>(20, true);
    private EventTracker tracker;
    /**
     * Refreshed from DravezaSdk.getService() by isServiceAvailable for every service event rather
     * than held from construction.
     */
    private DravezaService service;


    public EventProcessor(Context context) {
        // Only the tracker is created here; service stays null until the first service event
        // fetches it.
        tracker = new EventTracker(context);
    }

    public void enqueue(TypedValue event) {
        try {
            // add rather than put: on a full queue add throws, the empty catch swallows it, and
            // the event is dropped instead of blocking the producer.
            eventQueue.add(event);
        } catch (Exception e) {
        }
    }

    @Override
    public void run() {
        // The catch sits inside the loop, so an exception from a handler is reported and the next
        // event is taken; only an interrupt ends this thread.
        while (running) {
            try {
                // Blocks until an event arrives; an interrupt while waiting goes to the
                // InterruptedException catch and ends the loop.
                TypedValue event = eventQueue.take();

                int type = event.getType();

                // 100 미만은 tracker에서 처리, 그 이상은 서비스로 전달
                if (type < 100) {
                    // No default branch here: an unlisted code below 100, such as 1 or 23, is
                    // ignored without a report, unlike unlisted codes of 100 and above.
                    switch (type) {
                        case 0:
                            if (tracker != null) {
                                tracker.addStartEvent();
                            }
                            break;
                        case 2:
                            // Cases with an instanceof test skip a payload of the wrong type, or a
                            // null one, without any log.
                            if(event.getValue() instanceof Activity) {
                                // The Activity payload is passed on as a Context, which every
                                // Activity is.
                                tracker.onActivityStarted((Context)event.getValue());
                            }
                            break;
                        case 3:
                            if (event.getValue() instanceof Activity) {
                                tracker.onActivityEntered((Activity) event.getValue());
                            }
                            break;
                        case 4:
                            if (event.getValue() instanceof Activity) {
                                tracker.onActivityPaused((Activity) event.getValue());
                            }
                            break;
                        case 5:
                            tracker.addBackgroundEvent();
                            break;
                        case 6:
                            if (event.getValue() instanceof EventRecord) {
                                EventRecord eventRecord = (EventRecord) event.getValue();
                                if (eventRecord != null) {
                                    tracker.recordTouchEvent(eventRecord);
                                }
                            }
                            break;
                        case 7:
                            if (event.getValue() instanceof EventRecord) {
                                tracker.onTouchDown((EventRecord) event.getValue());
                            }
                            break;
                        case 8:
                            tracker.appQuitEvent();
                            break;
                        case 9:
                            tracker.setAppIcon();
                            break;
                        case 10:
                            // CrashHandler dispatches type 10 with a CrashReport built from the
                            // uncaught throwable.
                            if (event.getValue() instanceof CrashReport) {
                                tracker.addCrashEvent((CrashReport) event.getValue());
                            }
                            break;
                        case 11:
                            if (event.getValue() instanceof KeyValueObject) {
                                KeyValueObject keyValueObject = (KeyValueObject) event.getValue();
                                tracker.addContentEvent(keyValueObject);
                            }
                            break;
                        case 12:
                            if (event.getValue() instanceof Integer) {
                                Integer keyType = (Integer) event.getValue();
                                tracker.addKeyEvent(keyType);
                            }
                            break;
                        case 13:
                            if (event.getValue() instanceof EventMessage) {
                                EventMessage eventMessage = (EventMessage) event.getValue();
                                tracker.addSessionEndEvent(eventMessage);
                            }
                            break;
                        case 14:
                            if (event.getValue() instanceof FragmentTagEvent) {
                                FragmentTagEvent fragmentTagEvent = (FragmentTagEvent) event.getValue();
                                tracker.addViewEvent(fragmentTagEvent);
                            }
                            break;
                        case 15:
                            if (event.getValue() instanceof PagerKey) {
                                PagerKey pagerKey = (PagerKey) event.getValue();
                                tracker.setViewPager(pagerKey);
                            }
                            break;
                        case 16:
                            if (event.getValue() instanceof WebViewHolder) {
                                WebViewHolder webViewHolder = (WebViewHolder) event.getValue();
                                // Type 16 does not call the tracker itself; it hands the WebView
                                // and this thread's tracker to WebViewManager.
                                WebViewManager.getInstance().init(webViewHolder.getWebView(), tracker);
                            }
                            break;
                        case 17:
                            if (event.getValue() instanceof DialogEvent) {
                                tracker.showDialog((DialogEvent) event.getValue());
                            }
                            break;
                        case 18:
                            tracker.dismissDialog();
                            break;
                        case 19:
                            // This payload is cast without an instanceof test; a value of another
                            // type throws ClassCastException, which the catch at the loop bottom
                            // reports before the next event is taken.
                            tracker.onViewChanged((ScrollTarget) event.getValue());
                            break;
                        case 20:
                            if (event.getValue() instanceof Boolean) {
                                Boolean capture = (Boolean) event.getValue();
                                // The Boolean is unboxed only after the instanceof test, which a
                                // null payload fails, so null never reaches unboxing here.
                                tracker.captureScreen(capture.booleanValue());
                            }
                            break;
                            // screenshot
                        case 21:
                            // Types 21 and 22 carry no payload; only the code selects the capture.
                            tracker.captureForceScreen();
                            break;
                        case 22:
                            tracker.captureScrollScreen();
                            break;
                    }
                } else {

                    // service action 처리하는 부분 (Processing of service action
                    switch (type) {
                        // Only these eight codes reach the service; 124, 126 and any other code
                        // from 100 up fall to default and are reported.
                        case 120:
                        case 121:
                        case 122:
                        case 123:
                        case 125:
                        case 127:
                        case 128:
                        case 129:
                            // Checked per event, so a service that stops running causes later
                            // events to be dropped, and one that starts later is picked up without
                            // restarting this thread.
                            if (isServiceAvailable()) {

                                service.addEvent(event);
                            } else {
                                // Without debug mode the dropped event leaves no trace.
                                if (SessionManager.getInstance().isDebugMode()) {
                                    SessionManager.getInstance().logEvent("SERVICE", "Service is not available type :" + type);
                                }
                            }
                            break;
                        default:
                            // No exception object exists here, so null is passed and the code is
                            // folded into the tag, e.g. 124 gives handleMessage124.
                            ErrorReporter.reportException("handleMessage" + event.getType(), null);
                            break;
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt is the only exit: break leaves the while loop and the thread
                // finishes.
                break;
            } catch (Exception e) {
                ErrorReporter.reportException("handleMessage", e);
            }
        }// end of while
    }


    private boolean isServiceAvailable() {
        // Side effect: this stores the fetched service in the field that the caller then uses for
        // addEvent, so the check must run before that call.
        service = DravezaSdk.getService();

        if (service != null && service.isRunning()) {
            return true;
        } else {
            return false;
        }
    }

}
