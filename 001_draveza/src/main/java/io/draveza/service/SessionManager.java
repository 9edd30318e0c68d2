/*
 * Tracks an app session through one shared SessionManager. Activity starts and stops and
 * sub-screen switches become page-to-page transitions, counted in a map of ScreenReport objects
 * together with per-page durations and a list of UserAction events. getOrCreateInstance creates or
 * re-binds the instance, and its initialize step builds a SessionHandler on a background
 * HandlerThread, a FailedRequestDb, a SurveyView and a touch overlay on the activity's root view.
 * Session start and end, screenshots and layout updates go to that handler as numbered messages.
 * An IdleChecker given each started and stopped activity ends the session through its onIdle
 * callback, and SharedPreferences hold counters and flags.
 */
package io.draveza.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import io.draveza.key.IDravezaAPI;
import io.draveza.key.TDCAPI;
import io.draveza.key.DravezaAPI;
import io.draveza.model.ActivityCallback;
import io.draveza.model.DeviceEventLog;
import io.draveza.model.ScreenReport;
import io.draveza.model.UserAction;
import io.draveza.service.plugin.DravezaPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class SessionManager {

    /**
     * The single shared manager: null until the first getOrCreateInstance, then reused and
     * re-bound to each new activity.
     */
    private static SessionManager instance;
    /**
     * May be null. startSession sends nothing unless it holds a non-empty API key, and
     * RequestSender reads its URLs from here.
     */
    public IDravezaAPI api;
    private Activity activity;
    private SessionInfo sessionState;
    private RequestSender requestSender;

    /**
     * Keyed by the strings built in getPageView, such as $PORTRAIT$ followed by the class name. It
     * survives activity changes because resetState creates it only when null.
     */
    HashMap<String, ScreenReport> pageViews;
    /**
     * Transition and touch records appended by the addEvent overloads; events are dropped while
     * this list is null.
     */
    List<UserAction> events;
    private List<String> flow;

    /**
     * Views added through registerView; removeStaleViews drops those whose context is not the
     * current activity.
     */
    List<View> views;
    TreeSet<Integer> hiddenViewIds;
    View.OnTouchListener touchListener;

    // Handlers are shared by all instances.
    static Handler eventHandler;
    static Handler mainHandler;
    /**
     * Replaced together with the handlers on every initialize; surveyView is built with the
     * activity being initialized.
     */
    static FailedRequestDb dbHelper;
    static SurveyView surveyView;

    static HashMap cache;
    /**
     * Created lazily once by initSessionTimer; its idle callback ends the session through
     * sendSessionEnd(false).
     */
    static IdleChecker sessionTimer;
    static ActivityCallback deviceInfo;

    private TouchInterceptLayout overlay;
    /**
     * Set by startSession even when no usable key exists; while true, activityStart does not start
     * a session again.
     */
    private boolean started;
    private boolean surveyActive;
    private boolean overlayAttached;
    /**
     * Cleared when the manager moves to a different activity, so that initialize runs its setup
     * again.
     */
    private boolean initialized;
    private boolean pendingFlag;
    /**
     * While true, getPageView requests no screenshots for newly created pages.
     */
    private boolean screenshotDone;

    /**
     * Class name of the page last started; the empty string means no page since launch or since
     * the last session end.
     */
    private String currentPage;
    /**
     * The page that was current at the last session end, used by sendSessionEnd when currentPage
     * is empty.
     */
    private String previousPage;
    /**
     * Unique key of the page report entered by the last activityStart.
     */
    private String lastPageId;
    private int orientation;
    /**
     * Name of the sub-screen inside the current activity; the empty string means the plain page.
     */
    private String pageSuffix;
    /**
     * Start, in milliseconds, of the running plain-page time slice; 0 means no slice is open.
     * accumulateTime moves it to now after each addition.
     */
    private long sessionStartTime;
    /**
     * Start of the running sub-screen time slice; 0 means sub-screen time is not being counted.
     */
    private long viewStartTime;
    /**
     * In milliseconds; setLifeCycleLimit takes seconds and multiplies them by 1000.
     */
    public Integer lifeCycleLimit;

    static boolean debugMode;

    static {
        cache = new HashMap();
    }

    /**
     * Started once at class load with background priority; its looper runs every SessionHandler
     * that initHandlers creates.
     */
    private static final HandlerThread handlerThread = createThread(SessionHandler.class.getSimpleName());

    static HandlerThread createThread(String handlerThreadName) {
        HandlerThread thread = new HandlerThread(handlerThreadName, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return thread;
    }

    public static ActivityCallback getDeviceInfo() { return deviceInfo; }

    // Records the transition from the previous page to the started activity.
    public static void activityStart(Activity targetActivity, IDravezaAPI externalAPI) {

        // With a non-null api, the manager is created or re-bound with it. With null,
        // getInstanceFromActivity resolves the api from the existing manager or from the manifest.
        Log.i("DravezaLog", "activityStart called with api_key:" + externalAPI);
        String pageName = targetActivity.getClass().getCanonicalName();
        int currentOrientation = getOrientation(targetActivity.getApplicationContext());
        SessionManager sm = null;
        if (externalAPI != null) {
            sm = getOrCreateInstance(targetActivity, externalAPI);
        } else {
            sm = getInstanceFromActivity(targetActivity);
        }

        if(sm != null) {
            // Clearing the sub-screen first makes both fromPage and toPage below resolve to plain
            // page keys, leaving out any sub-screen of the previous activity.
            sm.pageSuffix = "";
            // A session starts at most once until started is cleared by reset or
            // setStarted(false).
            if (sm.started == false) {
                sm.startSession();
            }

            SessionManager.removeStaleViews();

            ScreenReport fromPage = null;

            // With no current page, the transition starts from the launch marker; for example, the
            // first portrait start goes from $APP_LAUNCH$ to $PORTRAIT$com.example.MainActivity.
            if (sm.currentPage == null || sm.currentPage.equals("")) {
                fromPage = SessionManager.getPageView("$APP_LAUNCH$", Configuration.ORIENTATION_PORTRAIT, true);
            } else {
                fromPage = SessionManager.getPageView(sm.currentPage, sm.orientation, true);
            }
            ScreenReport toPage = SessionManager.getPageView(pageName, currentOrientation, true);

            sm.updatePageViews(fromPage, toPage);
            // Only a closed slice is opened here. A slice that is already running keeps its start
            // time until stopActivityTracked adds it to a page.
            if (sm.sessionStartTime == 0l) {
                sm.sessionStartTime = System.currentTimeMillis();
            }

            // The current page and orientation are replaced only after updatePageViews, because
            // fromPage needed the old values.
            sm.currentPage = pageName;
            sm.orientation = currentOrientation;
            sm.lastPageId = toPage.getUniqueKey();

        }
    }

    public static void startActivity(Activity activity) {
        startActivityWithApi(activity, null);
    }

    public static void startActivityWithApi(Activity activity, IDravezaAPI externalAPI) {
        startActivityTracked(activity, false, externalAPI);
    }

    public static void startActivityTracked(Activity activity, boolean background, IDravezaAPI externalAPI) {
        // The timer must exist before the activity is added to it; after that, the page transition
        // is recorded.
        initSessionTimer();
        if (SessionManager.sessionTimer != null) {
            SessionManager.sessionTimer.add(activity);
        }
        SessionManager.activityStart(activity, externalAPI);
    }

    public static void stopActivity(Activity activity) {
        stopActivityTracked(activity, false);
    }

    public static void stopActivityTracked(Activity activity, boolean background) {
        initSessionTimer();
        if (SessionManager.sessionTimer != null) {
            SessionManager.sessionTimer.remove(activity);
        }
        // A background stop counts time only for participants; a foreground stop, such as one from
        // stopActivity, always counts it.
        boolean participant = isParticipant(activity);

        if (!background || participant) {
            SessionManager sm = SessionManager.getInstance();
            String pageName = activity.getClass().getCanonicalName();
            if (sm != null) {
                int currentOrientation = getOrientation(activity.getApplicationContext());
                // The plain page's slice is closed first. When a sub-screen is active, its own
                // slice is closed too, so both reports get the elapsed time.
                sm.accumulateTime(pageName, currentOrientation, false);
                if (!"".equals(sm.pageSuffix)) {
                    sm.accumulateTime(pageName, currentOrientation, true);
                }
            }
        }
    }

    public static void changeScreen(String screen) {
        switchScreen(screen);
    }

    public static void resetScreen() {
        switchScreen("");
    }

    // Switches the sub-screen (tab) shown inside the current activity.
    public static void switchScreen(String tabName) {

        // Without an instance the call is ignored; with one, the instance must already hold an
        // activity.
        if(SessionManager.instance != null) {

            String pageName = SessionManager.instance.activity.getClass().getCanonicalName();
            int currentOrientation = getOrientation(SessionManager.instance.activity.getApplicationContext());

            ScreenReport fromPage = null;
            ScreenReport toPage = null;
            // Example: on MainActivity in portrait, switchScreen("tab2") from the plain page goes
            // from $PORTRAIT$com.example.MainActivity to $PORTRAIT$com.example.MainActivity$tab2.
            // resetScreen then closes tab2's slice and returns to the plain key.
            if(SessionManager.instance.pageSuffix != null && !SessionManager.instance.pageSuffix.equals("")) {
                // The sub-screen being left gets its time before the suffix changes, because
                // accumulateTime builds the key from the current suffix.
                SessionManager.instance.accumulateTime(pageName, currentOrientation, true);
                fromPage = SessionManager.getPageView(pageName, currentOrientation, true);
                SessionManager.instance.pageSuffix = tabName;
                toPage = SessionManager.getPageView(pageName, currentOrientation, true);
            } else {
                // Leaving the plain page closes no slice; its time keeps running in
                // sessionStartTime until the activity stops.
                fromPage = SessionManager.getPageView(pageName, currentOrientation, false);
                SessionManager.instance.pageSuffix = tabName;
                toPage = SessionManager.getPageView(pageName, currentOrientation, true);
            }
            SessionManager.instance.updatePageViews(fromPage, toPage);
            // The sub-screen entered counts its time from now, also after time on the plain page.
            SessionManager.instance.viewStartTime = System.currentTimeMillis();
        }
    }

    static SessionManager getInstanceFromActivity(Activity targetActivity) {
        // Resolves the API from the current instance or from the AndroidManifest.xml meta-data.
        try {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager != null && sessionManager.api != null) {
                // The existing api is reused when its key is non-empty. Otherwise the key is read
                // again from the manifest meta-data.
                if(sessionManager.api.getAPIKey() != null && sessionManager.api.getAPIKey().length() >= 1) {
                    return SessionManager.getOrCreateInstance(targetActivity, sessionManager.api);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            ApplicationInfo info = targetActivity.getPackageManager().getApplicationInfo(
                    targetActivity.getPackageName(), PackageManager.GET_META_DATA);
            String tdcKey = info.metaData == null ? null : (String) info.metaData.get("dravezaTDCProjectKey");
            String apiKey = info.metaData == null ? null : (String) info.metaData.get("dravezaApiKey");
            IDravezaAPI api = null;
            int count = 0;
            if (tdcKey != null && tdcKey.length() > 0) {
                api = new TDCAPI(tdcKey);
                count++;
            }
            // When both keys are set, this assignment comes second and replaces the TDCAPI.
            if (apiKey != null && apiKey.length() > 0) {
                api = new DravezaAPI(apiKey);
                count++;
            }
            if ( count > 1 ) {
                // Both API keys should not simultaneously exist in AndroidManifest.xml.
                Log.e("DravezaLog", "Draveza Api key is duplicated!!");
            }
            // api is null when neither key is set. getOrCreateInstance then keeps the existing
            // api, or on a first call creates the instance with no api, which sends nothing.
            return SessionManager.getOrCreateInstance(targetActivity, api);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("DravezaLog", "Draveza Api key is not set in AndroidManifest.xml!");
        // Reached only after NameNotFoundException. The manager is then given an api with an empty
        // key, so startSession sends nothing.
        return SessionManager.getOrCreateInstance(targetActivity, new DravezaAPI(""));
    }

    static SessionManager getInstance() {
        return SessionManager.instance;
    }

    /**
     * Crash reporting is set up with the api's crash URL; a first call with a null api passes none.
     * Later calls with a null api keep the previous one.
     */
    static SessionManager getOrCreateInstance(Activity targetActivity, IDravezaAPI api) {

        // On the first call, the constructor copies the key into Tracker and initialize creates
        // the handlers and overlay. Crash reporting is set up afterwards, so it receives the new
        // eventHandler.
        if (SessionManager.instance == null) {
            SessionManager.instance = new SessionManager(targetActivity, api);
            SessionManager.initialize(api);
            StacktraceManager.initWithAccessToken(targetActivity.getApplicationContext(), api == null ? null : api.getCrashURL(), SessionManager.eventHandler);
        } else {
            // The instance is reused; a different activity triggers a re-initialization.
            if (SessionManager.instance.activity.equals(targetActivity)) {
                // Same activity: only the api may change, and no setup is repeated; the key the
                // constructor copied into Tracker stays as it was.
                if (api != null) {
                    SessionManager.instance.api = api;
                }
            } else { // different activity
                SessionManager.instance.activity = targetActivity;
                if (api != null) {
                    SessionManager.instance.api = api;
                }
                // Clearing the flag forces initialize to rebuild the handlers and the overlay for
                // the new activity.
                SessionManager.instance.initialized = false;
                SessionManager.initialize(api);
            }
        }

        return SessionManager.instance;
    }

    static void sendSessionEnd(boolean crash) {

        // Requires an instance. The page being left is the current one, or the previous one when a
        // session has already ended with no new start since.
        String pageName = SessionManager.instance.currentPage;
        if ("".equals(pageName)) {
            pageName = SessionManager.instance.previousPage;
        }
        // A crash is recorded as two transitions, page to $APP_CRASH$ and then $APP_CRASH$ to
        // $APP_QUIT$; a normal end goes straight to $APP_QUIT$.
        if (crash) {
            SessionManager.instance.updatePageViews(SessionManager.getPageView(pageName, SessionManager.instance.orientation, true),
                    SessionManager.getPageView("$APP_CRASH$", Configuration.ORIENTATION_PORTRAIT, true));
            SessionManager.instance.updatePageViews(SessionManager.getPageView("$APP_CRASH$", Configuration.ORIENTATION_PORTRAIT, true),
                    SessionManager.getPageView("$APP_QUIT$", Configuration.ORIENTATION_PORTRAIT, true));
        } else {
            SessionManager.instance.updatePageViews(SessionManager.getPageView(pageName, SessionManager.instance.orientation, true),
                    SessionManager.getPageView("$APP_QUIT$", Configuration.ORIENTATION_PORTRAIT, true));
        }

        // sendMessage handles message 7 synchronously, so the transitions above are already in the
        // page map when it runs.
        SessionManager.instance.sendMessage(7);

        // An empty currentPage makes the next activityStart begin from $APP_LAUNCH$, and a zero
        // sessionStartTime lets it open a new slice. started stays true, so startSession is not
        // called again.
        SessionManager.instance.previousPage = SessionManager.instance.currentPage;
        SessionManager.instance.currentPage = "";
        SessionManager.instance.sessionStartTime = 0;
        SessionManager.instance.orientation = Configuration.ORIENTATION_PORTRAIT;
    }

    private void attachOverlay(Activity targetActivity) {
        // Runs at most once per initialization; resetState clears the flag.
        if(!overlayAttached) {
            // The overlay is added to the window's root view, not to the content view.
            ViewGroup activityLayout = (ViewGroup) targetActivity.findViewById(android.R.id.content).getRootView();
            if (overlay != null) {
                activityLayout.removeView(overlay);
            }
            Context context = targetActivity.getApplicationContext();
            // The overlay receives the current eventHandler, which is why initialize creates the
            // handlers before attaching it.
            overlay = new TouchInterceptLayout(context, activityLayout, eventHandler);
            activityLayout.addView(overlay);
            SessionManager.instance.overlayAttached = true;
        }
    }

    private static void initialize(IDravezaAPI api) {
        // Each SessionManager instance has its own overlay but shares the handlers.
        if (!SessionManager.instance.initialized) {
            // resetState itself marks the manager initialized. The handlers must exist before
            // attachOverlay passes eventHandler to the overlay.
            SessionManager.instance.resetState();
            SessionManager.initHandlers(SessionManager.instance.activity);
            SessionManager.instance.attachOverlay(SessionManager.instance.activity);
            SessionManager.instance.initialized = true;
        }
    }

    private static void initHandlers(Activity targetActivity) {
        // Each call creates a new SessionHandler on the shared background looper, plus a new
        // database helper and survey view.
        eventHandler = new SessionHandler(targetActivity, handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        dbHelper = new FailedRequestDb(targetActivity.getApplicationContext());
        surveyView = new SurveyView(targetActivity);
    }

    private SessionManager(Activity targetActivity, IDravezaAPI api) {
        this.currentPage = "";
        this.previousPage = "";
        this.lastPageId = "";
        this.orientation = Configuration.ORIENTATION_PORTRAIT;
        this.pageSuffix = "";
        this.sessionStartTime = 0;
        this.viewStartTime = 0;
        // The default 10000 ms equals setLifeCycleLimit(10).
        this.lifeCycleLimit = 10000;

        this.started = false;
        this.surveyActive = false;
        this.overlayAttached = false;
        this.initialized = false;
        this.pendingFlag = false;
        this.screenshotDone = false;

        this.activity = targetActivity;
        this.api = api;
        if (activity == null) {
        }
        if (this.api != null) {
            // The key is copied into Tracker, where buildSessionParams reads it for every request.
            Tracker.getInstance().apiKey = this.api.getAPIKey();
        }
    }

    private void resetState() {

        // Collections are created only when null, so moving to another activity keeps the page
        // map, events, views and hidden ids. flow is the exception and always starts empty.
        if (sessionState == null) {
            sessionState = new SessionInfo();
        }

        if (requestSender == null) {
            requestSender = new RequestSender(sessionState);
        }

        if (pageViews == null) {
            pageViews = new HashMap();
        }

        if (events == null) {
            events = new ArrayList<>(50);
        }

        if (hiddenViewIds == null) {
            hiddenViewIds = new TreeSet<>();
        }

        if (views == null) {
            views = new ArrayList<>(20);
        }

        flow = new ArrayList<String>();

        // Each SessionManager instance has its own overlay but shares the handlers. The overlay comes
        // off the view that holds it: by now this.activity may be the next activity.
        if (this.overlay != null) {
            ((ViewGroup) this.overlay.getParent()).removeView(this.overlay);
        }
        // With overlayAttached false, the next attachOverlay builds a fresh overlay for the
        // current activity.
        this.overlay = null;
        this.overlayAttached = false;
        this.touchListener = null;

        this.initialized = true;
    }

    /**
     * Synchronized so that concurrent first callers create a single IdleChecker; later calls do
     * nothing.
     */
    private synchronized static void initSessionTimer() {
        if (SessionManager.sessionTimer == null) {
            SessionManager.sessionTimer = new IdleChecker(new IdleListener() {
                @Override
                public void onIdle() {
                    SessionManager.sendSessionEnd(false);
                }
            });
        }
    }

    void handleSurveys(Activity targetActivity, List<DeviceEventLog> eventLogs, DravezaPlugin plugin) {

        // Nothing happens for a finishing activity or for a null or empty list.
        if (!targetActivity.isFinishing() && eventLogs != null && eventLogs.size() > 0) {
            DeviceEventLog eventLog = null;
            List<DeviceEventLog> feedbackEvents = null;
            // The state comes from the is_visible_survey preference and is 0 when unset.
            int currentSurveyState = getVisibleSurveyState(targetActivity);

            switch (currentSurveyState) {
                // State 1: the first log is the survey and any others are feedback; for example,
                // three logs give one survey and a subList view of the other two.
                case 1: {
                    eventLog = eventLogs.get(0);
                    if (eventLogs.size() > 1) {
                        feedbackEvents = eventLogs.subList(1, eventLogs.size());
                    }
                    break;
                }
                case 0: {
                    // State 0: the survey comes from the session state's eventLog and every log
                    // counts as feedback. Any other state returns without action.
                    eventLog = SessionManager.getSessionInfo().eventLog;
                    feedbackEvents = eventLogs;
                    break;
                }
                default: {
                    return;
                }
            }

            if (SessionManager.surveyView != null) {
                // A non-null plugin is notified first. The survey view is then given the plugin,
                // which is null when none was passed.
                if (plugin != null) {
                    plugin.onOpenedSurveyHandler();
                }
                SessionManager.surveyView.setPlugin(plugin);
            }
        }
    }


    public void startSession() {
        started = true;
        // started is set before the key check, so a manager without a usable key does not retry on
        // later activity starts.
        if (api != null && api.getAPIKey() != null && api.getAPIKey().length() >= 1) {
            surveyActive = false;

            // Message 0 is handled before the stored session count is raised.
            sendMessage(0);
            incrementSessionCount();
        }
    }

    void sendMessage(int messageType) {
        // handleMessage is called directly, so the message is handled at once on the calling
        // thread rather than queued on the background looper. eventHandler must already exist.
        Message msg = SessionManager.eventHandler.obtainMessage(messageType);
        SessionManager.eventHandler.handleMessage(msg);
    }

    void sendMessage(int messageType, Object data) {
        // Same synchronous path, with data carried in the message's obj field.
        Message msg = SessionManager.eventHandler.obtainMessage(messageType, data);
        SessionManager.eventHandler.handleMessage(msg);
    }

    void setSurveyActive(boolean active) {
        surveyActive = active;
    }

    public void setStarted(boolean value) {
        started = value;
    }

    static RequestSender getRequestSender() {
        // No null check, so callers need an existing instance; the same holds for getSessionInfo.
        return SessionManager.instance.requestSender;
    }

    static SessionInfo getSessionInfo() {
        return SessionManager.instance.sessionState;
    }

    static HashMap<String, ScreenReport> getPageMap() {
        if (SessionManager.instance == null) {
            return null;
        }
        return SessionManager.instance.pageViews;
    }

    static List<UserAction> getEventList() {
        if (SessionManager.instance == null) {
            return null;
        }
        return SessionManager.instance.events;
    }

    static void reset() {
        // The page map and event list start fresh, and clearing started makes the next
        // activityStart send a new session start.
        SessionManager.resetPageMap();
        SessionManager.resetEventList();
        if (SessionManager.instance != null) {
            SessionManager.instance.setStarted(false);
            SessionManager.instance.setSurveyActive(false);
        }
    }

    static void resetPageMap() {
        if (SessionManager.instance != null) {
            SessionManager.instance.pageViews = new HashMap<String, ScreenReport>();
        }
    }

    static void resetEventList() {
        if (SessionManager.instance != null) {
            SessionManager.instance.events = new ArrayList<UserAction>();
        }
    }

    public List<String> getFlow() { return flow; }

    public void setFlow(List<String> value) {
        flow = value;
    }

    int getSessionCount() {
        // The same preferences file holds the session count, participant and survey flags.
        SharedPreferences preferences = activity.getSharedPreferences("io.draveza.sharedpreference", Context.MODE_PRIVATE);
        // Defaults to 0 before the first session.
        return preferences.getInt("session_count", 0);
    }

    private void incrementSessionCount() {
        SharedPreferences preferences = activity.getSharedPreferences("io.draveza.sharedpreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Read, add one, commit: 0 becomes 1 on the first session. commit writes synchronously
        // before returning.
        int count = getSessionCount() + 1;
        editor.putInt("session_count", count);
        editor.commit();
    }


    private static boolean isParticipant(Activity targetActivity) {
        SharedPreferences preferences = targetActivity.getSharedPreferences("io.draveza.sharedpreference", Context.MODE_PRIVATE);
        return preferences.getBoolean("is_participant", false);
    }

    static int getVisibleSurveyState(Activity targetActivity) {
        SharedPreferences preferences = targetActivity.getSharedPreferences("io.draveza.sharedpreference", Context.MODE_PRIVATE);
        // Returns 0 when the value was never written.
        return preferences.getInt("is_visible_survey", 0);
    }

    private void updatePageViews(ScreenReport from, ScreenReport to) {
        // Without a page map nothing is recorded, not even the event.
        if (pageViews == null) {
            return;
        }

        String toKey = null;
        // Sub-screen reports are keyed by their full name; plain pages and markers by their unique
        // name.
        if (to.isFragment()) {
            toKey = to.getFullName();
        } else {
            toKey = to.getUniqueName();
        }

        String fromKey = null;
        if (from.isFragment()) {
            fromKey = from.getFullName();
        } else {
            fromKey = from.getUniqueName();
        }
        // Both sides are counted. A launch-to-main transition adds 1 to launch's next count for
        // main and 1 to main's previous count for launch.
        ScreenReport.increment(from.getNextViewCount(), toKey);
        ScreenReport.increment(to.getPreviousViewCount(), fromKey);
        // Each transition also becomes a UserAction with the orientation at the time of the call.
        addEvent(toKey, getOrientation(activity.getApplicationContext()));
    }

    // Builds the page key from orientation, class name and sub-screen (e.g. $LANDSCAPE${class}${tabName}).
    static ScreenReport getPageView(String pageName, int orientation, boolean isFragment) {

        // An empty or null name yields a throwaway report that is never stored.
        if (pageName == null || pageName.equals("")) {
            return new ScreenReport(pageName, pageName);
        }
        String key = pageName;
        boolean addOrientationFlag = false;
        // Markers keep their bare name, with no orientation prefix and no sub-screen suffix.
        if (!pageName.equals("$APP_LAUNCH$")
                && !pageName.equals("$APP_QUIT$")
                && !pageName.equals("$APP_CRASH$")) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                key = "$LANDSCAPE$" + pageName;
            } else {
                key = "$PORTRAIT$" + pageName;
            }
            addOrientationFlag = true;
        }

        ScreenReport screenReport = null;

        if (SessionManager.instance != null) {
            // A suffix is added only for a real page with a non-empty suffix when a sub-screen is
            // requested; in every other case the report is treated as a plain page.
            if (SessionManager.instance.pageSuffix != null && !"".equals(SessionManager.instance.pageSuffix) && addOrientationFlag && isFragment) {
                key += "$" + SessionManager.instance.pageSuffix;
                isFragment = true;
            } else {
                isFragment = false;
            }
            // Only a new key creates a report and schedules its screenshot and layout work; later
            // lookups return the stored report.
            if (!SessionManager.instance.pageViews.containsKey(key)) {
                screenReport = new ScreenReport(pageName, key);
                SessionManager.instance.pageViews.put(key, screenReport);
                // Launch, quit and crash markers get no screenshot or size.
                if (addOrientationFlag) {
                    SessionInfo sessionInfo = SessionManager.getSessionInfo();
                    List<String> uniqueKeys = sessionInfo.screenshotExistAppViews;
                    // A screenshot is wanted only for a key not already listed in the session
                    // state's screenshotExistAppViews.
                    boolean isFirstLoad = (uniqueKeys != null && uniqueKeys.contains(screenReport.getUniqueKey())) ? false : true;
                    // A report that already carries an image never asks for a screenshot.
                    if (screenReport.getEncodedImage() != null) {
                        isFirstLoad = false;
                    }
                    Activity activity = SessionManager.instance.activity;
                    if (activity != null && activity.findViewById(android.R.id.content) != null) {
                        final ViewGroup activityLayout = (ViewGroup) SessionManager.instance.activity.findViewById(android.R.id.content).getRootView();
                        if (isFirstLoad && SessionManager.instance.screenshotDone == false) {
                            final Object[] captureArgs = {activityLayout, screenReport};
                            // Posting moves the capture to a later turn of the UI thread's queue,
                            // with the root view and the report passed as message 8's data.
                            activityLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("DravezaLog", "screenshot");
                                    SessionManager.instance.sendMessage(8, captureArgs);
                                }
                            });
                        }

                        // Width and height are those of the root view at the moment the report is
                        // created.
                        screenReport.setWidth(activityLayout.getWidth());
                        screenReport.setHeight(activityLayout.getHeight());
                        if (isFragment) {
                            screenReport.setFragment(isFragment);
                            screenReport.setFragmentName(SessionManager.instance.pageSuffix);
                        }

                        activityLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // Message 11 is posted once for each newly created page report.
                                SessionManager.instance.sendMessage(11);
                            }
                        });
                    }
                }
            } else {
                screenReport = SessionManager.instance.pageViews.get(key);
            }
            // The activity name is refreshed on every lookup, whether the report is new or stored.
            screenReport.setActivityName(pageName);
        }
        return screenReport;
    }

    private void addEvent(String pageName, int orientation) {
        UserAction action = new UserAction(pageName, orientation);
        addEvent(action);
    }

    public void addEvent(String pageName, int startX, int startY, int endX, int endY, int swipeDirection) {
        UserAction action = new UserAction(pageName, startX, startY, endX, endY, swipeDirection);
        addEvent(action);
    }

    public void addEvent(String pageName, int x, int y) {
        UserAction action = new UserAction(pageName, x, y);
        addEvent(action);
    }

    public void addEvent(String pageName, String objectId, int x, int y) {
        UserAction action = new UserAction(pageName, objectId, x, y);
        addEvent(action);
    }

    private void addEvent(UserAction action) {
        if(events != null) {
            events.add(action);
        }
    }

    public static void registerView(View view) {
        if(SessionManager.instance != null && SessionManager.instance.views != null) {
            SessionManager.instance.views.add(view);
        }
    }

    public static void registerHiddenViewId(int viewId) {
        if(SessionManager.instance != null && SessionManager.instance.hiddenViewIds != null) {
            // A TreeSet keeps each id only once, so registering an id again has no effect.
            SessionManager.instance.hiddenViewIds.add(Integer.valueOf(viewId));
        }
    }

    private static void removeStaleViews() {
        // Only keep views whose context is the current activity.
        if(SessionManager.instance != null && SessionManager.instance.views != null) {
            List<View> vs = SessionManager.instance.views;
            for(int i = 0; i < vs.size(); i++) {
                View view = vs.get(i);
                Log.d("DravezaLog", "1" + view.toString());
                // Compared by identity. After a removal, i steps back so the element that shifted
                // into index i is checked too; removing index 2 of 5 rechecks the new index 2.
                if(SessionManager.instance.activity != view.getContext()) {
                    vs.remove(i);
                    i--;
                }
            }
        }
    }

    private void accumulateTime(String pageName, int orientation, boolean isFragment) {
        if (pageViews == null) {
            return;
        }
        // Example: with sessionStartTime 1000 and now 4000, 3000 ms is added to the plain page and
        // the start moves to 4000, so a second call adds only the time since then.
        long nowMillis = System.currentTimeMillis();
        long elapsedMillis = 0;
        if (isFragment) {
            // With a zero start time nothing is added, but the report is still looked up or
            // created.
            if (viewStartTime != 0) {
                elapsedMillis = nowMillis - viewStartTime;
                viewStartTime = nowMillis;
            }
        } else if (sessionStartTime != 0) {
            elapsedMillis = nowMillis - sessionStartTime;
            sessionStartTime = nowMillis;
        }
        // For a sub-screen the key uses the current pageSuffix, so the suffix must still name the
        // sub-screen whose time is being closed.
        ScreenReport sessionReport = SessionManager.getPageView(pageName, orientation, isFragment);
        if (sessionReport != null) {
            long time = sessionReport.getDuration() + elapsedMillis;
            sessionReport.setDuration(time);
        }
    }

    static int getOrientation(Context context) {
        // Returns a Configuration orientation constant, such as ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE.
        return context.getResources().getConfiguration().orientation;
    }

    public static void setLifeCycleLimit(int seconds) {
        SessionManager sm = SessionManager.getInstance();
        if (sm != null) {
            // Ignored without an instance. For example, 30 becomes 30000; inputs above 2147483
            // seconds overflow the int product.
            sm.lifeCycleLimit = seconds * 1000;
        }
    }

    public static List<View> getViews() {
        SessionManager sm = SessionManager.getInstance();
        if (sm != null) {
            // Returns the manager's own list, so changes made by the caller affect the manager;
            // getHiddenViewIds does the same with the id set.
            return sm.views;
        } else {
            return null;
        }
    }

    public static TreeSet<Integer> getHiddenViewIds() {
        SessionManager sm = SessionManager.getInstance();
        if (sm != null) {
            return sm.hiddenViewIds;
        } else {
            return null;
        }
    }

    public void setScreenshotDone(boolean screenshotDone) {
        // While true, getPageView requests no screenshots for new pages.
        this.screenshotDone = screenshotDone;
    }

    public boolean isScreenshotDone() {
        return screenshotDone;
    }

    public String getLastPageId() { return lastPageId; }
}
