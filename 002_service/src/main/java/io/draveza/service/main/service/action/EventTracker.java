/*
 * Turns app lifecycle, touch, key, content, crash and pager callbacks into ActionFlowModel entries
 * for the ActionBuffer singleton, and hands screen naming and capture to ScreenManager. A
 * touch-down runs recordTouchEvent, then onTouchDown, which walks the current screen's view tree
 * to find the views under the touch point. It then records the touch with
 * ActionBuffer.recordTouch, either at once or later when an accessibility event fires on the
 * target view. currentPager and pagerInfos let a ViewPager's selected page stand in for the
 * activity as the screen name. onActivityStarted clears currentPager so that onActivityEntered can
 * restore it for the entered activity. Two SessionManager classes are used: the imported helper
 * one for readiness checks, and the fully qualified main one for action times, logging and
 * configuration.
 */
package io.draveza.service.main.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.ui.AccessibilityDelegateWrapper;
import io.draveza.service.main.accessibility.AccessibilityEventHandler;
import io.draveza.service.main.event.EventRecord;
import io.draveza.service.main.event.FragmentTagEvent;
import io.draveza.service.main.event.PagerKey;
import io.draveza.service.main.event.ScrollTarget;
import io.draveza.service.main.helper.ScreenManager;
import io.draveza.service.main.helper.ScrollTracker;
import io.draveza.service.main.helper.SessionManager;
import io.draveza.service.main.message.ActionFlowModel;
import io.draveza.service.main.message.ActionObjectInfo;
import io.draveza.service.main.message.CrashReport;
import io.draveza.service.main.message.DialogEvent;
import io.draveza.service.main.message.EventMessage;
import io.draveza.service.main.message.KeyValueObject;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ErrorReporter;
import io.draveza.service.main.support.ListenerReflector;
import io.draveza.service.main.support.ScreenshotCapture;
import io.draveza.service.main.support.ViewTreeWalker;

import java.util.ArrayList;
import java.util.HashMap;

public class EventTracker {

    private boolean active;
    /**
     * Pager whose settled page is reported as the screen. setViewPager sets it, onActivityStarted
     * clears it, and onActivityEntered restores it from pagerInfos.
     */
    private PagerKey currentPager;
    /**
     * Keyed by PagerKey.getActivityName(), so each activity keeps one pager and a later
     * setViewPager for the same activity replaces it.
     */
    private HashMap<String, PagerKey> pagerInfos;
    private Context context;

    public EventTracker(Context context) {
        this.active = false;
        this.pagerInfos = new HashMap<String, PagerKey>(5);
        this.context = context;
    }

    /**
     * Goes through addAction, so a start time earlier than the buffer's last timestamp is reported
     * as an error but still buffered.
     */
    public void addStartEvent() {
        ActionBuffer.getInstance().addAction(new ActionFlowModel(4096, io.draveza.service.main.SessionManager.getInstance().getActionTime()));
    }

    /**
     * Looks up the app's own icon resource id through the package manager, then decodes and stores
     * it. Event 128 is sent only if none of these steps throws; a failure is reported under
     * "setOpenData" instead.
     */
    public void setAppIcon() {
        try {
            String packageName = context.getPackageName();
            int applicationIcon = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA).icon;
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    applicationIcon);
            io.draveza.service.main.SessionManager.getInstance().saveAppIcon(icon);

            DravezaSdk.getInstance().sendEvent(128);
        } catch (Exception e) {
            ErrorReporter.reportException("setOpenData", e);
        }
    }

    /**
     * Runs only when the helper session is ready and a screen is current. The drained error table
     * is buffered first, so endSession's flush writes it. endSession then appends its closing
     * entry one past the newest timestamp, writes the whole buffer, and compresses the session's
     * events.
     */
    public void appQuitEvent() {
        try {
            if (SessionManager.getInstance().isReady() && ScreenManager.getInstance().hasCurrentScreen()) {
                EventMessage table = ErrorReporter.drainTable();
                if (table != null) {
                    ActionBuffer.getInstance().addAction(
                                    new ActionFlowModel(61440,
                                            io.draveza.service.main.SessionManager.getInstance().getActionTime(), table));
                }
                ActionBuffer.getInstance().endSession();

                DravezaSdk.getInstance().sendEvent(121);
                DravezaSdk.setState(2);
                io.draveza.service.main.SessionManager.getInstance().logEvent(io.draveza.service.main.SessionManager.screenChangeType, io.draveza.service.main.SessionManager.quitLabel);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("appQuitEvent",
                    e);
        }
    }

    /**
     * The crash entry is built without an explicit time. If no screen is current, appQuitEvent
     * does nothing and the entry stays in the buffer until a later flush.
     */
    public void addCrashEvent(CrashReport value) {
        try {
            if (SessionManager.getInstance().isReady()) {
                ActionBuffer.getInstance().addAction(new ActionFlowModel(20485, value));
                appQuitEvent();
            }
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "addCrashEvent", e);
        }
    }

    /**
     * Scratch state for a single onTouchDown call. Every entry is reset at the start of each
     * touch-down, so values from the previous touch never carry over.
     */
    final int[] downLocation = new int[2];
    final ArrayList<View> clickableViews = new ArrayList<View>();
    /**
     * -1 marks that no list was found under the touch. Any other value holds that list's scroll
     * position as filled in by ScrollTracker.
     */
    final int[] scrollOffset = new int[]{-1, -1};
    final int[] screenLocation = new int[2];

    /**
     * One shared listener instance, so setViewPager can remove it before adding it and never
     * registers it twice on the same pager.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // State 0 is ViewPager's idle state, so a screen change is reported only once the pager
        // settles. The name uses the title at the current index if there is one, else the 1-based
        // index: with no titles and current item 2 it becomes "ViewPager-3".
        public void onPageScrollStateChanged(int state) {
            try {
                if (currentPager != null) {
                    if (0 == state) {
                        ViewPager pager = currentPager.getPager();
                        String[] titles = currentPager.getTitles();
                        if (titles != null && titles.length > pager.getCurrentItem()) {
                            ScreenManager.getInstance().onScreenChanged(pager.getContext().getClass().getCanonicalName(), "ViewPager-" + titles[pager.getCurrentItem()], false, false);
                        } else {
                            ScreenManager.getInstance().onScreenChanged(pager.getContext().getClass().getCanonicalName(), "ViewPager-" + (pager.getCurrentItem() + 1), false, false);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorReporter.reportException(
                        "onPageScrollStateChanged", e);
            }
        }
    };


    /**
     * Reports the pager's current page as the screen right away, so the screen name is correct
     * before any swipe happens.
     */
    public void setViewPager(final PagerKey key) {
        try {
            currentPager = key;
            ViewPager pager = key.getPager();
            String[] titles = key.getTitles();
            pager.removeOnPageChangeListener(pageListener);
            pager.addOnPageChangeListener(pageListener);
            pagerInfos.put(key.getActivityName(), key);

            if (titles != null && titles.length > pager.getCurrentItem()) {
                ScreenManager.getInstance().onScreenChanged(pager.getContext().getClass().getCanonicalName(), "ViewPager-" + titles[pager.getCurrentItem()], false, false);
            } else {
                ScreenManager.getInstance().onScreenChanged(pager.getContext().getClass().getCanonicalName(), "ViewPager-" + (pager.getCurrentItem() + 1), false, false);
            }
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "setViewPager", e);
        }
    }

    /**
     * A record of type 8193 starts a new touch through onTouchDown. Any other record updates the
     * buffered action stored under its exact time, and does nothing if no entry has that time.
     */
    public void recordTouchEvent(final EventRecord record) {
        if (record.getType() == 8193) {
            onTouchDown(record);
        } else {
            ActionBuffer.getInstance().updateAction(record, record.getTime());
        }
    }

    /**
     * getCurrentScreenName is read before the walk, so every object lookup for this touch uses the
     * same screen name.
     */
    public void onTouchDown(final EventRecord record) {
        final String screenName = ScreenManager.getInstance()
                .getCurrentScreenName();
        this.downLocation[0] = downLocation[1] = -1;
        clickableViews.clear();
        scrollOffset[0] = scrollOffset[1] = -1;
        screenLocation[0] = screenLocation[1] = -1;

        // The walk starts at the current screen's root view, outside the try block below. An
        // exception from getCurrentScreen() or the walk itself leaves this method without being
        // reported here.
        ViewTreeWalker.create(new ViewTreeWalker.ViewVisitor() {

			@Override
			public void visit(View view, int level) {
				try {
	                // The record's x and y are passed as the touch point.
	                if (AppUtils.isTouchInView(record.getX(), record.getY(), view)) {

	                    // A view counts as clickable when it is enabled and ScreenManager judges
	                    // it interactive. A view that fails this test still counts when the main
	                    // SessionManager is configured and isTabView matches its class name.
	                    if (view.isEnabled() && ScreenManager.getInstance().isInteractive(view)) {
	                        clickableViews.add(view);
	                    } else {
	                        if (io.draveza.service.main.SessionManager.getInstance().isConfigured() && isTabView(view)) {
	                            clickableViews.add(view);
	                        }
	                    }

	                    // For a list under the finger, ScrollTracker writes the list's current
	                    // scroll position into scrollOffset; the touch point is added to it later.
	                    if (view instanceof AbsListView) {
	                    	ScrollTracker.getInstance().getCurrentScrollY(view, scrollOffset);
	                    }

	                } else if (view instanceof AbsListView) {
	                    // A list that is not under the finger is passed to onViewScrolled only
	                    // when its left edge on screen lies in [0, screenWidth).
	                    view.getLocationOnScreen(screenLocation);
	                    if (screenLocation[0] >= 0 && screenLocation[0] < io.draveza.service.main.SessionManager.getInstance().screenWidth) {
	                    	ScrollTracker.getInstance().onViewScrolled(view);
	                    }
	                }
	            } catch (Exception e) {
	                ErrorReporter.reportException("addOnDownEvent", e);
	            }
			}
        }).walk(ScreenManager.getInstance().getCurrentScreen().getRootView(), 0);

        try {
        	// Touches inside the secret space are buffered as a flagged action and nothing else
        	// happens: no target lookup and no scroll position.
        	if(io.draveza.service.main.SessionManager.getInstance().isInSecretSpace(record)){
                ActionBuffer.getInstance().addAction(new ActionFlowModel(record, true));
        		return;
        	}
            

	        // The touch point is turned into a position inside the scrolled content. For example,
	        // an offset of {0, 1200} and a touch at (100, 300) give (100, 1500), stored along with
	        // ScrollTracker's current index.
	        if (scrollOffset[0] != -1) {
	            scrollOffset[0] += record.getX();
	            scrollOffset[1] += record.getY();

	            record.setContentPosition(ScrollTracker.getInstance().getCurrentIndex(), scrollOffset);
	        }

            // With no clickable view, recordTouch either creates a new entry at the record's time
            // or updates the gesture of the entry already there.
            if (clickableViews.isEmpty()) {
                ActionBuffer.getInstance().recordTouch(record, null);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Every collected view is handled in turn. A target is recorded at once when it is
                // an EditText or has a touch listener; otherwise its recording waits for an
                // accessibility event through a delegate wrapper.
                for (int i = 0; i < clickableViews.size(); i++) {

                    View targetView = clickableViews.get(i);
                    final ActionObjectInfo currentModel =
                            ScreenManager.getInstance().getObjectInfo(targetView,
                                    this.downLocation[0], this.downLocation[1], screenName, false);

                    // Makes sure an entry exists at the record's time before any object is
                    // attached. The first pass through the loop creates it, and later passes only
                    // update its gesture.
                    ActionBuffer.getInstance().recordTouch(record, null);

                    if (currentModel != null) {
                        View.AccessibilityDelegate delegate =
                                ListenerReflector.findAccessibilityDelegate(targetView);
                        // These targets are recorded at once, because the touch itself is the
                        // interaction that matters.
                        if (targetView instanceof EditText
                                || ListenerReflector.hasTouchListener(targetView)) {
                            ActionBuffer.getInstance().recordTouch(record, currentModel);
                            io.draveza.service.main.SessionManager.getInstance().logEvent(io.draveza.service.main.SessionManager.objectTouchType, currentModel.getObjectName());
                        } else {
                            // A wrapper already installed on this view is reused, and its record
                            // and object info are replaced. Only the latest touch is attributed
                            // when its event fires.
                            if (delegate != null
                                    && delegate instanceof AccessibilityDelegateWrapper) {
                                ((AccessibilityDelegateWrapper) delegate).setRecord(record);
                                ((AccessibilityDelegateWrapper) delegate).setObjectInfo(currentModel);
                            } else {
                                // Copied into a final local so the anonymous handler can restore
                                // the original delegate, which may be null. After the first
                                // handled event the wrapper removes itself.
                                final View.AccessibilityDelegate finalDelegate = delegate;
                                AccessibilityDelegateWrapper wrapperAccessibility = new AccessibilityDelegateWrapper(
                                        delegate, record, currentModel, new AccessibilityEventHandler() {
                                            @Override
                                            public void handleEvent(View host, EventRecord record, ActionObjectInfo modelInfo, int eventType) {
                                                ActionBuffer.getInstance().recordTouch(record, modelInfo);
                                                targetView.setAccessibilityDelegate(finalDelegate);
                                                io.draveza.service.main.SessionManager.getInstance().logEvent(io.draveza.service.main.SessionManager.objectTouchType, modelInfo.getObjectName());
                                            }
                                        });
                                targetView.setAccessibilityDelegate(wrapperAccessibility);

                            }
                        }
                    }
                }
            } else {

                // setAccessibilityDelegate needs API 14, so older platforms use only the last
                // collected view. Its action is added directly, without going through
                // recordTouch's merge by time.
                View targetView = clickableViews.get(clickableViews.size() - 1);
                ActionObjectInfo currentModel =
                        ScreenManager.getInstance().getObjectInfo(targetView,
                                this.downLocation[0], this.downLocation[1], screenName, false);
                if (currentModel != null) {
                    ActionBuffer.getInstance().addAction(
                            new ActionFlowModel(currentModel, record));
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("addOnDownEvent2", e);
        }
    }

    /**
     * Writes every buffered action to the event store when an activity pauses, instead of waiting
     * for the buffer to go over its size limit.
     */
    public void onActivityPaused(Activity activity) {
        if (SessionManager.getInstance().isReady()) {
            ActionBuffer.getInstance().flushAll();
        }
    }

    /**
     * The next screen change is marked as ignored before the background entry is added. The flush
     * then writes that entry together with everything buffered before it.
     */
    public void addBackgroundEvent() {
        try {
            if (SessionManager.getInstance().isReady()) {
                ScreenManager.getInstance().markScreenChangeIgnored();
                ActionBuffer.getInstance().addAction(new ActionFlowModel(4608,
                        io.draveza.service.main.SessionManager.getInstance().getActionTime()));
                ActionBuffer.getInstance().flushAll();
            }
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "addBackgroundEvent", e);
        }
    }

    /**
     * Besides buffering the content entry, it logs the pair in the form "key : value".
     */
    public void addContentEvent(KeyValueObject model) {
        try {
            if (SessionManager.getInstance().isReady() && ScreenManager.getInstance().hasCurrentScreen()) {
                ActionBuffer.getInstance().addAction(
                        new ActionFlowModel(20484,
                                io.draveza.service.main.SessionManager.getInstance().getActionTime(), model));
                io.draveza.service.main.SessionManager.getInstance().logEvent("CONTENT",model.getKey() + " : " + model.getValue());
            }
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "addContentEvent", e);
        }
    }

    /**
     * Clears the pager so that a pager from the previous activity is not used to name the new
     * screen. onActivityEntered looks it up again from pagerInfos.
     */
    public void onActivityStarted(Context activity) {
        currentPager = null;
        ScreenManager.getInstance().updateContext(activity, true);
    }

    /**
     * A pager is reported only when its context is this exact activity instance. Otherwise the
     * plain activity resume is reported, which also covers a stale pager left from another
     * instance of the same class.
     */
    public void onActivityEntered(Context activity) {
        ScreenManager.getInstance().updateContext(activity, false);

        if (currentPager == null && pagerInfos.containsKey(activity.getClass().getCanonicalName())) {
            currentPager = pagerInfos.get(activity.getClass().getCanonicalName());
        }

        if (currentPager != null && currentPager.getPager().getContext() == activity) {
            String[] titles = currentPager.getTitles();
            ViewPager pager = currentPager.getPager();

            if (titles != null && titles.length > pager.getCurrentItem()) {
                ScreenManager.getInstance().onScreenChanged(pager.getContext().getClass().getCanonicalName(), "ViewPager-" + titles[pager.getCurrentItem()], false, false);
            } else {
                ScreenManager.getInstance().onScreenChanged(pager.getContext().getClass().getCanonicalName(), "ViewPager-" + (pager.getCurrentItem() + 1), false, false);
            }
        }else{
            ScreenManager.getInstance().onActivityResumed(activity);
        }
    }


    /**
     * Key types 0 and 1 become actions 8200 and 8199. Any other value is reported and nothing is
     * buffered; a null keyType throws on unboxing and is reported under "setKeyButtonActionEvent".
     */
    public void addKeyEvent(Integer keyType) {
        try {
            if (SessionManager.getInstance().isReady() && ScreenManager.getInstance().hasCurrentScreen()) {
                switch (keyType) {
                    case 0:
                        ActionBuffer.getInstance().addAction(
                                new ActionFlowModel(
                                        8200,
                                        io.draveza.service.main.SessionManager.getInstance().getActionTime()));
                        break;
                    case 1:
                        ActionBuffer.getInstance().addAction(
                                new ActionFlowModel(
                                        8199,
                                        io.draveza.service.main.SessionManager.getInstance().getActionTime()));
                        break;

                    default:
                        ErrorReporter.reportException(
                                "STATS_TYPE", new Exception(
                                        "keyType : " + keyType));
                        break;
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "setKeyButtonActionEvent", e);
        }
    }

    /**
     * Failures here are dropped silently. ActionBuffer.addAction also skips reporting its own
     * exceptions for this entry type.
     */
    public void addSessionEndEvent(EventMessage messages) {
        try {
            if (SessionManager.getInstance().isReady()) {
                ActionBuffer.getInstance().addAction(
                        new ActionFlowModel(61440,
                                io.draveza.service.main.SessionManager.getInstance().getActionTime(), messages));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the fragment tag as the screen name and passes the tracking-only flag on to
     * ScreenManager.
     */
    public void addViewEvent(FragmentTagEvent messages) {
        ScreenManager.getInstance().onScreenChanged(messages.getActivity().getClass().getCanonicalName(), messages.getTag(), messages.isTrackingOnly(), false);
    }

    public void captureScreen(boolean capture) {
        try {
            ScreenManager.getInstance().collectScreen(capture);
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "getScreenShot", e);
        }
    }

    public void captureForceScreen() {
        try {
            ScreenManager.getInstance().refreshCurrentScreen();
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "getForceScreenShot", e);
        }
    }

    /**
     * A scroll capture starts only when ScrollTracker has a registered scroll view.
     */
    public void captureScrollScreen() {
        try {
            if(ScrollTracker.getInstance().hasScrollView()) {
                ScreenshotCapture.getInstance().startCapture();
            }
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "getScrollScreenShot", e);
        }
    }

    public void showDialog(DialogEvent dialogEvent) {
        try {
            ScreenManager.getInstance().showDialog(dialogEvent);
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "showDialog", e);
        }

    }

    public void dismissDialog() {
        try {
            ScreenManager.getInstance().dismissDialog();
        } catch (Exception e) {
            ErrorReporter.reportException(
                    "dismissDialog", e);
        }
    }

    /**
     * Matches on any class whose simple name contains "TabView", including subclasses with longer
     * names. Anonymous classes have an empty simple name and never match.
     */
    private boolean isTabView(View view) {

        try {
            if (view.getClass().getSimpleName().contains("TabView")) {
                return true;
            }

        } catch (Exception e) {
            ErrorReporter.reportException(
                    "isSpecificCase", e);
        }

        return false;
    }

    /**
     * If the target belongs to a different context class than the one ScreenManager holds, a
     * screen change with no name is reported first, and the scroll view is registered afterwards.
     */
    public void onViewChanged(ScrollTarget target) {
        if(!ScreenManager.getInstance().getContextClassName().equals(target.getContext().getClass().getCanonicalName())){
            ScreenManager.getInstance().onScreenChanged(target.getContext().getClass().getCanonicalName(), null, false, false);
        }
        ScrollTracker.getInstance().registerScrollView(target);
    }

}
