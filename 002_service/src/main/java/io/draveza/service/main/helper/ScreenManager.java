/*
 * Tracks which screen of the host app is in front, including dialogs opened over it, and records
 * screen changes, keyboard show and hide events, screen sizes and optional screenshots of screens
 * and their interactive views. A single shared instance holds all state, and reset must run before
 * the other methods because it creates the screen map, the screenshot folders and the location
 * buffer. Activity callbacks feed updateContext, onActivityResumed and onScreenChanged, which pick
 * or create a ScreenModel, make it current, attach the shared layout listener and queue an action
 * in ActionBuffer. That listener then spots orientation and keyboard changes and collects screen
 * data once per context. The capture settings passed to setConfig decide which screens and objects
 * get screenshots.
 */
package io.draveza.service.main.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.ui.CallbackWrapper;
import io.draveza.service.main.message.ActionFlowModel;
import io.draveza.service.main.message.ActionObjectInfo;
import io.draveza.service.main.message.DialogEvent;
import io.draveza.service.main.message.ScreenModel;
import io.draveza.service.main.service.action.ActionBuffer;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ErrorReporter;
import io.draveza.service.main.support.ListenerReflector;
import io.draveza.service.main.support.ViewTreeWalker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ScreenManager {
    /**
     * Set by markScreenChangeIgnored and consumed by the next onScreenChanged that reaches its
     * check, so exactly one later change is skipped.
     */
    private boolean ignoreScreenChange;
    /**
     * Cache of screen models keyed by AppUtils.buildPageKey, so the same class, tag, orientation
     * and flag always map to one model instance.
     */
    private HashMap<String, ScreenModel> screenMap;
    private ScreenModel currentScreen = null;
    /**
     * Working slot for onScreenChanged: the looked-up screen is placed here before the checks
     * decide whether it becomes current.
     */
    private ScreenModel pendingScreen = null;
    /**
     * False until the layout listener has collected data for the current context; updateContext
     * clears it whenever the context changes.
     */
    private boolean screenDataCollected = false;
    private Context context;
    /**
     * The value -1 means no orientation has been seen yet, so the first layout only records it and
     * never reports a change.
     */
    private int lastOrientation = -1;
    /**
     * Reused buffer for getLocationOnScreen in collectScreenData; it is created in reset.
     */
    private int[] location;
    private File screenshotDir;
    private File objectScreenshotDir;
    /**
     * Compared with 1 and 2 by the capture checks; any other value turns screen and object capture
     * off.
     */
    private int captureMode;
    private boolean screenCaptureEnabled = false;
    private boolean objectCaptureEnabled = false;
    private boolean layoutCaptureEnabled = false;
    private ArrayList<ScreenModel> screenList;
    private ArrayList<ActionObjectInfo> objectList;
    // 1: keyboard hidden, 0: keyboard shown
    private int keyboardState = 1;
    /**
     * Obscured height measured when the keyboard was last seen as shown; a different measurement
     * while shown counts as the keyboard hiding.
     */
    private int keyboardHeight = 0;
    /**
     * True from reset until the first screen is taken over, which lets the first activity keep the
     * screen that is already current.
     */
    private boolean firstScreen;
    /**
     * Only created when the session reports a nonzero auto view tracker value.
     */
    private DrawerTracker drawerTracker;

    /**
     * The instance is built once, when the holder class is first initialised on the first call
     * here.
     */
    public static ScreenManager getInstance() {
        return ScreenManagerHolder.INSTANCE;
    }

    private ScreenManager() {
    }

    /**
     * Must run before screens are tracked. Deleting and recreating both folders drops every
     * screenshot cached by the previous session.
     */
    public void reset() {
        screenMap = new HashMap<>();
        screenshotDir = new File(io.draveza.service.main.helper.SessionManager.getInstance().getCacheDir(), "/s_h");
        if (screenshotDir.exists() == true) {
            AppUtils.deleteRecursively(screenshotDir);
        }
        screenshotDir.mkdir();

        objectScreenshotDir = new File(io.draveza.service.main.helper.SessionManager.getInstance().getCacheDir(), "/o_s");
        if (objectScreenshotDir.exists() == true) {
            AppUtils.deleteRecursively(objectScreenshotDir);
        }
        objectScreenshotDir.mkdir();
        location = new int[2];
        firstScreen = true;
        // The lists are cleared in place, so a caller still holding the lists given to setConfig
        // sees them emptied as well.
        if (objectList != null) objectList.clear();
        if (screenList != null) screenList.clear();
        screenCaptureEnabled = false;
        objectCaptureEnabled = false;
        layoutCaptureEnabled = false;

        int autoViewTracker = SessionManager.getInstance().getAutoViewTracker();
        if (autoViewTracker != 0) {
            drawerTracker = new DrawerTracker(autoViewTracker);
        }
    }

    public HashMap<String, ScreenModel> getScreenMap() {
        return screenMap;
    }

    /**
     * Bit 0 of enableFlags enables screen capture, bit 1 object capture and bit 2 layout capture.
     * For example, 5 gives 5 % 2 = 1 (screens on), (5 >> 1) % 2 = 0 (objects off) and (5 >> 2) % 2
     * = 1 (layout on). A negative value yields -1 from each % 2, so every flag reads false.
     */
    public void setConfig(int mode, int enableFlags, ArrayList<ScreenModel> screenList, ArrayList<ActionObjectInfo> objectList) {
        captureMode = mode;
        screenCaptureEnabled = (enableFlags % 2 == 1);
        objectCaptureEnabled = ((enableFlags >> 1) % 2 == 1);
        layoutCaptureEnabled = ((enableFlags >> 2) % 2 == 1);
        this.screenList = screenList;
        this.objectList = objectList;
    }

    /**
     * Replaces the lists without changing the mode or any enable flag.
     */
    public void setCaptureLists(ArrayList<ScreenModel> screenList, ArrayList<ActionObjectInfo> objectList) {
        this.screenList = screenList;
        this.objectList = objectList;
    }

    public File getScreenshotDir() {
        return screenshotDir;
    }

    public File getObjectScreenshotDir() {
        return objectScreenshotDir;
    }

    /**
     * Linear scan by screen id; true means no entry in screenList has this id. A null list throws
     * here, because nothing catches the error.
     */
    public boolean isNewScreen(String screenName) {
        for (int i = 0; i < screenList.size(); i++) {
            if (screenList.get(i).getScreenId().equals(screenName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mode 1 treats screenList as screens already captured, so only unlisted screens get captured.
     * Mode 2 treats it as an allow list. For example, with "Home" listed, mode 1 returns false for
     * "Home" and mode 2 returns true. Any failure, such as a null list, is reported and gives
     * false.
     */
    public boolean shouldCaptureScreen(String screenKey) {
        try {
            if (screenCaptureEnabled) {
                if (captureMode == 1) {
                    for (int i = 0; i < screenList.size(); i++) {
                        if (screenList.get(i).getScreenId().equals(screenKey)) {
                            return false;
                        }
                    }
                    return true;
                } else if (captureMode == 2) {
                    for (int i = 0; i < screenList.size(); i++) {
                        if (screenList.get(i).getScreenId().equals(screenKey)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("checkScreenShot", e);
        }
        return false;
    }

    /**
     * Same mode rules as shouldCaptureScreen, but an entry matches only when both its object type
     * equals screenKey and its object name equals objectName.
     */
    public boolean shouldCaptureObject(String screenKey, String objectName) {
        try {
            if (objectCaptureEnabled) {
                if (captureMode == 1) {
                    for (int i = 0; i < objectList.size(); i++) {
                        if (screenKey.equals(objectList.get(i).getObjectType()) && objectList.get(i).getObjectName().equals(objectName))
                            return false;
                    }
                    return true;
                } else if (captureMode == 2) {
                    for (int i = 0; i < objectList.size(); i++) {
                        if (screenKey.equals(objectList.get(i).getObjectType()) && objectList.get(i).getObjectName().equals(objectName))
                            return true;
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("checkObjScreenShot", e);
        }
        return false;
    }

    public void addObjectInfo(ActionObjectInfo obj) {
        objectList.add(obj);
    }

    /**
     * The debug status is refreshed before the screen is added.
     */
    public void addScreen(ScreenModel screen) {
        if (SessionManager.getInstance().isDebugEnabled()) {
            DebugManager.getInstance().updateDebugStatus();
        }
        screenList.add(screen);
    }

    /**
     * Returns an empty string rather than null when no context is set, and callers compare that
     * result with class names.
     */
    public String getContextClassName() {
        if (context != null) {
            return context.getClass().getCanonicalName();
        } else {
            return "";
        }
    }

    public ScreenModel getCurrentScreen() {
        return currentScreen;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The key includes orientation and the trackingOnly flag, so one activity gets a separate
     * ScreenModel per orientation. Returns null if anything throws, for example before reset has
     * created the map.
     */
    public ScreenModel getScreen(Context context, String tag, boolean trackingOnly) {
        ScreenModel screen = null;
        try {
            int currentOrientation = context.getApplicationContext().getResources().getConfiguration().orientation;
            String className = context.getClass().getCanonicalName();
            String pageKey = AppUtils.buildPageKey(className, tag, currentOrientation, trackingOnly);

            if (screenMap.containsKey(pageKey)) {
                screen = screenMap.get(pageKey);
            } else {
                // A new model is stored right away, so later lookups with the same key share its
                // state, such as its parent, dialog and objects.
                screen = new ScreenModel(0, className, tag, currentOrientation, trackingOnly);
                screenMap.put(pageKey, screen);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getDravezaScreenByKey", e);
        }
        return screen;
    }

    public String getCurrentScreenKey() {
        if (currentScreen != null) {
            return currentScreen.getUniqueKey();
        } else {
            return "";
        }
    }

    public String getCurrentScreenName() {
        if (currentScreen != null) {
            return currentScreen.getScreenId();
        } else {
            return "";
        }
    }

    public boolean hasCurrentScreen() {
        if (currentScreen == null) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Acts only when a screen is already current and the dialog is showing with a non-empty tag.
     * The dialog screen gets the old current screen as its parent, which is the chain that
     * dismissDialog later walks back.
     */
    public void showDialog(DialogEvent dialogEvent) {
        try {
            if (currentScreen != null) {
                final Dialog dialog = dialogEvent.getDialog();
                final String tag = dialogEvent.getTag();
                if (dialog != null && dialog.isShowing() && !TextUtils.isEmpty(tag)) {
                    ScreenModel screen = ScreenManager.getInstance().getScreen(context, tag, false);

                    final Window dWindow = dialog.getWindow();
                    // The instanceof check stops a window from being wrapped twice when the same
                    // dialog is shown again. The swap is posted to the root view, so it runs later
                    // on the UI thread, after this method returns.
                    if (!(dWindow.getCallback() instanceof CallbackWrapper)) {
                        currentScreen.getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                CallbackWrapper callbackWrapper = new CallbackWrapper(dialog.getContext(), dWindow.getCallback(), tag);
                                dWindow.setCallback(callbackWrapper);
                            }
                        });
                    }
                    screen.setParent(currentScreen);
                    currentScreen = screen;
                    currentScreen.setDialog(dialog);
                    // The shared layout listener is hooked to the dialog, so orientation and
                    // keyboard checks follow the dialog while it is in front.
                    currentScreen.attachToDialog(dialog, layoutListener);
                    ActionBuffer.getInstance().addAction(new ActionFlowModel(4353, currentScreen.refreshLastSeenTime(), currentScreen));
                    SessionManager.getInstance().logEvent(SessionManager.screenChangeType, currentScreen.getScreenId());
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("showDialog", e);
        }
    }

    /**
     * Runs only when the current screen is in state 1 and its dialog has closed. If the parent is
     * also in state 1 and its dialog is still showing, that parent becomes current again. If its
     * dialog has closed too, the grandparent is used instead, so only one closed level is skipped.
     */
    public void dismissDialog() {
        try {
            if (currentScreen != null && currentScreen.getState() == 1 && !currentScreen.getDialog().isShowing()) {
                ScreenModel parent = currentScreen.getParent();
                if (parent.getState() == 1) {
                    if (parent.getDialog().isShowing()) {
                        currentScreen = parent;
                        currentScreen.attachToDialog(parent.getDialog(), layoutListener);
                        ActionBuffer.getInstance().addAction(new ActionFlowModel(4353, currentScreen.refreshLastSeenTime(), currentScreen));
                        SessionManager.getInstance().logEvent(SessionManager.screenChangeType, currentScreen.getScreenId());
                        return;
                    } else {
                        parent = parent.getParent();
                    }
                }
                // Passing false for ignoreActivityChange means the same-activity check cannot
                // block the return to the underlying screen.
                onScreenChanged(getContextClassName(), parent.getTag(), parent.isFullscreen(), false);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("dismissDialog", e);
        }
    }

    /**
     * Does nothing unless className matches the current context's class. Checks run in this order:
     * the first screen keeps the screen that is already current, then a pending ignore flag is
     * consumed, then the same screen id, a same-activity change when ignoreActivityChange is set,
     * or a showing dialog each leave the screen unchanged.
     */
    public void onScreenChanged(String className, String tag, boolean trackingOnly, boolean ignoreActivityChange) {
        try {
            if (context.getClass().getCanonicalName().equals(className)) {
                pendingScreen = getScreen(context, tag, trackingOnly);
                if (currentScreen != null) {
                    if (firstScreen) {
                        firstScreen = false;
                        ignoreScreenChange = false;
                        // On the first call the looked-up screen is dropped and the current screen
                        // is kept, so only its attach and log steps run below.
                        pendingScreen = currentScreen;
                    } else if (ignoreScreenChange) {
                        ignoreScreenChange = false;
                        return;
                    } else if (currentScreen.getScreenId().equals(pendingScreen.getScreenId())) {//same screen id
                        return;
                    } else if (ignoreActivityChange && TextUtils.equals(currentScreen.getActivityName(), context.getClass().getCanonicalName())) {//same activity
                        return;
                    } else if (currentScreen.getState() == 1 && currentScreen.getDialog().isShowing()) {//dialog is showing
                        return;
                    } else {
                        // Saving the scroll position under the outgoing screen's key comes before
                        // currentScreen is replaced below.
                        ScrollTracker.getInstance().saveLastScrollY(currentScreen.getUniqueKey());
                    }
                }
                currentScreen = pendingScreen;
                // Screens in state 1 are attached through attachToDialog, so only other screens
                // are attached to the activity context here.
                if (currentScreen.getState() != 1) {
                    currentScreen.attachToContext(context, layoutListener);
                    if (drawerTracker != null) drawerTracker.attachTracker(currentScreen.getRootView());
                }
                ActionBuffer.getInstance().addAction(new ActionFlowModel(4353, currentScreen.refreshLastSeenTime(), currentScreen));
                SessionManager.getInstance().logEvent(SessionManager.screenChangeType, currentScreen.getScreenId());
                ScrollTracker.getInstance().selectScrollForScreen();
                // When the layout listener has already collected data for this context it will not
                // do so again, so the collection runs directly here.
                if (screenDataCollected) collectScreenData();
            }
        } catch (Exception e) {
            ErrorReporter.reportException("screenChange", e);
        }
    }

    /**
     * Returns true when a different context is stored. Clearing screenDataCollected then makes the
     * next global layout collect data for the new context. With isFirst set, the current screen is
     * dropped only if no screen has been taken over yet.
     */
    public boolean updateContext(Context context, boolean isFirst) {
        if (isFirst) {
            if (firstScreen) {
                currentScreen = null;
            }
            ignoreScreenChange = false;
            firstScreen = false;
        }
        if (this.context == null || (this.context != null && context != this.context)) {
            this.context = context;
            screenDataCollected = false;
            return true;
        } else {
            // With an unchanged context, the drawer tracker is given the activity class name
            // instead.
            if (drawerTracker != null) drawerTracker.setScreenName(this.context.getClass().getCanonicalName());
            return false;
        }
    }

    /**
     * The first branch reattaches the screen that is already current to the stored context, not to
     * the argument. Otherwise the activity's class name becomes a screen change, unless manual
     * activity mode is on or the activity is excluded.
     */
    public void onActivityResumed(Context context) {
        if (currentScreen != null && firstScreen) {
            currentScreen.attachToContext(this.context, layoutListener);
            ActionBuffer.getInstance().addAction(new ActionFlowModel(4353, currentScreen.refreshLastSeenTime(), currentScreen));
            SessionManager.getInstance().logEvent(SessionManager.screenChangeType, currentScreen.getScreenId());
            firstScreen = false;
        } else if (!SessionManager.getInstance().isManualActivityMode() && !SessionManager.getInstance().isExcludedActivity(context.getClass())) {
            // ignoreActivityChange is true, so resuming the activity that already owns the current
            // screen does not replace a fragment or tagged screen inside it.
            onScreenChanged(context.getClass().getCanonicalName(), null, false, true);
        }
    }

    /**
     * Shared by every attached screen and dialog. Each layout pass checks orientation, collects
     * data once per context and estimates whether the soft keyboard is open.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            try {
                if (currentScreen != null && context != null) {
                    int orientation = context.getResources().getConfiguration().orientation;
                    if (lastOrientation != -1) {
                        if (orientation != lastOrientation) {
                            // The screen's own tag and flag are reused, and getScreen picks a
                            // separate model for the new orientation because orientation is part
                            // of the page key.
                            onScreenChanged(getContextClassName(), currentScreen.getTag(), currentScreen.isFullscreen(), false);
                        }
                    }
                    lastOrientation = orientation;

                    if (screenDataCollected == false) {
                        screenDataCollected = true;
                        collectScreenData();
                    }
                    Rect r = new Rect();
                    currentScreen.getRootView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = currentScreen.getRootView().getRootView().getHeight();
                    // The keyboard height is estimated as root height minus the bottom of the
                    // visible frame. For example, with a root 2000 pixels high and r.bottom at
                    // 1200, the estimate is 800, which is above 2000 * 0.15 = 300, so the keyboard
                    // counts as shown if the input method is accepting text.
                    int keyboardHeightTesting = screenHeight - r.bottom;
                    if (keyboardHeightTesting > screenHeight * 0.15 && keyboardState == 1) {
                        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (im.isAcceptingText()) {
                            keyboardState = 0;
                            onKeyboardStateChanged(keyboardState);
                            keyboardHeight = keyboardHeightTesting;
                        }
                    } else if (keyboardHeight != keyboardHeightTesting && keyboardState == 0) {
                        keyboardState = 1;
                        onKeyboardStateChanged(keyboardState);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.reportException("onGlobalLayout", e);
            }
        }
    };

    /**
     * For state 1 screens, the root view's screen position is saved as the content size. The
     * buffered action for this screen is updated with the new sizes before any screenshot is
     * taken.
     */
    public void collectScreenData() {
        try {
            if (currentScreen.getState() == 1) {
                currentScreen.getRootView().getLocationOnScreen(location);
                currentScreen.setContentSize(location[0], location[1]);
            }
            currentScreen.updateScreenSize();
            ActionBuffer.getInstance().updateAction(currentScreen, currentScreen.getLastSeenTime());
            // Screenshots are taken only with a dev API key, and object capture is done only when
            // the screen itself is captured.
            if (SessionManager.getInstance().isDevApiKey()) {
                if (currentScreen != null && screenCaptureEnabled && shouldCaptureScreen(currentScreen.getScreenId())) {
                    currentScreen.captureScreenShot();
                    if (objectCaptureEnabled) collectObjects(currentScreen, false);
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getScreenData", e);
        }
    }

    /**
     * With screenCapture true, the enable flags are bypassed, but shouldRefresh still has to allow
     * it. Objects are then collected with forceCapture true, which skips the per-object
     * configuration check.
     */
    public void collectScreen(boolean screenCapture) {
        if (currentScreen != null && ((screenCapture || screenCaptureEnabled) && currentScreen.shouldRefresh())) {
            currentScreen.captureScreenShot();
            currentScreen.updateCheckedFrame();
            if (screenCapture || objectCaptureEnabled) collectObjects(currentScreen, true);
        }
    }

    /**
     * Requires a current screen; this method has no null check or catch of its own.
     */
    public void refreshCurrentScreen() {
        currentScreen.captureScreenShot();
        collectObjects(currentScreen, true);
    }

    /**
     * Requires a current screen. The scroll position is saved first, and the background label is
     * logged as the screen name.
     */
    public void markScreenChangeIgnored() {
        ScrollTracker.getInstance().saveLastScrollY(currentScreen.getUniqueKey());
        ignoreScreenChange = true;
        SessionManager.getInstance().logEvent(SessionManager.screenChangeType, SessionManager.backgroundLabel);
    }

    /**
     * Objects are cached in the current screen by view key, so a view is measured only once;
     * cached views go straight to capture. Offsets are relative to the passed root position: a
     * view at (300, 500) with the root at (0, 80) gives parentX 300 and parentY 420. The
     * constructor takes parentY before parentX. Returns null if the view is new but not recorded.
     */
    public ActionObjectInfo getObjectInfo(View view, int screenX, int screenY, String screenKey, boolean forceCapture) {
        ActionObjectInfo actionObjectInfo = null;
        int parentX, parentY;
        try {
            if (currentScreen != null && view != null) {
                String id = AppUtils.getViewKey(view);
                if (!TextUtils.isEmpty(id) && view != null) {
                    {
                        actionObjectInfo = currentScreen.getObjects().get(id);
                        if (actionObjectInfo == null) {
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            parentX = location[0] - screenX;
                            parentY = location[1] - screenY;
                            Rect rect = new Rect();
                            view.getLocalVisibleRect(rect);
                            int width = rect.width();
                            int height = rect.height();
                            String className = view.getClass().getSimpleName();
                            // New objects are recorded only when the view is visible, shows a
                            // non-empty part of itself, and belongs to the current screen id.
                            if (view.getVisibility() == View.VISIBLE && width > 0 && height > 0 && screenKey.equals(currentScreen.getScreenId())) {
                                actionObjectInfo = new ActionObjectInfo(currentScreen.getScreenId(), id, className, width, height, parentY, parentX);
                                // The view's text, or an empty string for views that are not
                                // TextViews, is stored through setScreenName.
                                actionObjectInfo.setScreenName(getViewText(view));
                                currentScreen.getObjects().put(id, actionObjectInfo);
                                captureObjectScreen(actionObjectInfo, view, forceCapture);
                            }
                        } else {
                            captureObjectScreen(actionObjectInfo, view, forceCapture);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getViewObjectInfoModel", e);
        }
        return actionObjectInfo;
    }

    private String getViewText(View view) {
        String text = "";
        try {
            if (view instanceof TextView) {
                text = ((TextView) view).getText().toString();
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getObjectDetailInfo", e);
        }

        return text;
    }

    /**
     * Only a 0 status adds action 8201; every other value adds 8202. A null Integer throws when
     * unboxed, and the catch reports it.
     */
    public void onKeyboardStateChanged(Integer status) {
        try {
            if (SessionManager.getInstance().isDevApiKey()) {
                if (currentScreen != null) {
                    if (status == 0) {
                        ActionBuffer.getInstance().addAction(new ActionFlowModel(8201, SessionManager.getInstance().getActionTime()));
                    } else {
                        ActionBuffer.getInstance().addAction(new ActionFlowModel(8202, SessionManager.getInstance().getActionTime()));
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setKeyBoardActionEvent", e);
        }
    }

    /**
     * The root position is read once before the walk, so every object offset is relative to that
     * root. The forceCapture flag is passed on. Disabled views and secret views are
     * skipped.
     */
    public void collectObjects(ScreenModel screen, boolean forceCapture) {
        try {
            // The root position is read into a final array so the visitor below can use it.
            final int[] screenPos = new int[2];
            screen.getRootView().getLocationOnScreen(screenPos);
            ViewTreeWalker.create(new ViewTreeWalker.ViewVisitor() {
                @Override
                public void visit(android.view.View v, int depth) {
                    if (v.isEnabled() && ScreenManager.this.isInteractive(v) && !SessionManager.getInstance().isInSecretView(v)) {
                        ScreenManager.this.getObjectInfo(v, screenPos[0], screenPos[1], screen.getScreenId(), forceCapture);
                    }
                }
            }).walk(screen.getRootView(), 0);
        } catch (Exception e) {
            ErrorReporter.reportException("getObjectForScreen", e);
        }
    }

    /**
     * Checks run in this order: a class name containing FitWindowsLinearLayout is never
     * interactive, then a child of a ListView or GridView with any item listener is interactive.
     * EditText and CompoundButton count only when the parent is neither of those list views. Any
     * other view falls through to the ListenerReflector check, which also catches list children
     * whose parent has no item listeners.
     */
    public boolean isInteractive(View view) {
        try {
            String viewName = view.getClass().getName();
            if (viewName.contains("FitWindowsLinearLayout")) {
                return false;
            }

            if (view.getParent() instanceof ListView) {
                ListView parent = (ListView) view.getParent();
                if (parent.getOnItemClickListener() != null || parent.getOnItemSelectedListener() != null || parent.getOnItemLongClickListener() != null) {
                    return true;
                }
            } else if (view.getParent() instanceof GridView) {
                GridView parent = (GridView) view.getParent();
                if (parent.getOnItemClickListener() != null || parent.getOnItemSelectedListener() != null || parent.getOnItemLongClickListener() != null) {
                    return true;
                }
            } else if (view instanceof EditText) {
                return true;
            } else if (view instanceof CompoundButton) {
                return true;
            }

            if (ListenerReflector.hasListeners(view)) {
                return true;
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getEventInObject", e);
        }
        return false;
    }

    /**
     * Captures only with a dev API key. When forceCapture is false, the capture configuration must
     * also allow this object.
     */
    public void captureObjectScreen(ActionObjectInfo objInfo, View view, boolean forceCapture) {
        Bitmap objectCapture, resultBitmap;
        try {
            if (SessionManager.getInstance().isDevApiKey() == false) return;
            if (forceCapture == false) {
                // The current screen's unique key is compared with each entry's object type.
                if (shouldCaptureObject(ScreenManager.getInstance().getCurrentScreenKey(), objInfo.getObjectName()) == false)
                    return;
            }
            // The cached bitmap is copied before the drawing cache is disabled, because disabling
            // the cache releases the cached bitmap. The copy is recycled once it has been saved
            // and dispatched.
            view.setDrawingCacheEnabled(true);
            objectCapture = view.getDrawingCache();
            if (objectCapture == null) return;
            if (objectCapture.isRecycled() == false) {
                resultBitmap = Bitmap.createBitmap(objectCapture);
                view.setDrawingCacheEnabled(false);
                objInfo.saveScreenShot(resultBitmap);
                DravezaSdk.getInstance().dispatchEvent(127, objInfo);
                resultBitmap.recycle();
                // Only forced captures mark the object as sent.
                if (forceCapture) {
                    objInfo.setSent(true);
                }
            } else {
                ErrorReporter.reportException("getObjectScreen", new Exception("isRecycled"));
            }
        } catch (OutOfMemoryError error) {
            ErrorReporter.reportException("getObjectScreen", new Exception("OutOfMemoryError"));
        } catch (Exception e) {
            ErrorReporter.reportException("getObjectScreen2", e);
        }
    }

    /**
     * Nested holder class whose static field gives the lazy, single instance returned by
     * getInstance.
     */
    private static class ScreenManagerHolder {
        private static final ScreenManager INSTANCE = new ScreenManager();
    }
}
