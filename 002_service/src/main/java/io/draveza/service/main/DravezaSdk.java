/*
 * Sets up and runs an in-app tracking SDK through one static instance and a static state number.
 * initWithApi or attachActivity first checks the API key, permissions, the declared service and
 * ViewPager listener support. Only then does it build the instance, its EventProcessor thread, the
 * idle timer and the crash handler. Public static calls become typed events that dispatchEvent
 * queues as TypedValue objects on that thread, most of them only while isRunning sees state 1. The
 * state moves from 3 or 0 to 1 when a session starts, from 1 to 2 when ActivityExitChecker reports
 * exit, and from 2 back to 1 on the next activity start. A DravezaService bound through
 * serviceConnection is kept in a static field.
 */
package io.draveza.service.main;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import io.draveza.service.main.ui.ApplicationHook;
import io.draveza.service.main.ui.CallbackWrapper;
import io.draveza.service.main.event.FragmentTagEvent;
import io.draveza.service.main.event.PagerKey;
import io.draveza.service.main.event.TypedValue;
import io.draveza.service.main.event.WebViewHolder;
import io.draveza.service.main.helper.DebugManager;
import io.draveza.service.main.helper.ScreenManager;
import io.draveza.service.main.helper.ScrollTracker;
import io.draveza.service.main.helper.Session;
import io.draveza.service.main.helper.SessionManager;
import io.draveza.service.main.key.IDravezaAPI;
import io.draveza.service.main.key.TDCAPI;
import io.draveza.service.main.key.DravezaAPI;
import io.draveza.service.main.message.DialogEvent;
import io.draveza.service.main.message.KeyValueObject;
import io.draveza.service.main.service.DravezaService;
import io.draveza.service.main.service.action.ActionBuffer;
import io.draveza.service.main.support.ConfigManager;
import io.draveza.service.main.support.ErrorReporter;
import io.draveza.service.main.support.ListenerReflector;

import java.util.List;

public class DravezaSdk {
    /**
     * Set by initWithApi or by the state-0 branch of attachActivity. Most static entry points
     * reach it only after isRunning has checked it is non-null.
     */
    private static DravezaSdk instance = null;
    /**
     * dispatchEvent drops every event while this is null, so events sent before startEventThread
     * are lost.
     */
    private EventProcessor eventThread;
    private Application application;
    /**
     * Set true only at the end of initWithApi. It gates both the session start inside
     * dispatchEvent and the early type-2 event in setViewPager.
     */
    private boolean initialized = false;

    private static int state = 0; // 0 : start - from attach , 1 : running - by activityStart, 2: pending - at exit, 3: init setting (init)
    /**
     * Tracks registered activities. Its exit callback sends event 8 and moves the state to 2.
     */
    private ActivityExitChecker idleTimer;

    /**
     * Static, so it outlives a session. It is written by serviceConnection and read by
     * startSession to decide whether events 120 and 122 can be sent at once.
     */
    private static DravezaService service;

    /**
     * The key is wrapped as given. An empty key still reaches configureApiKey, which then falls
     * back to manifest meta-data.
     */
    public static void initWithKey (Application application, String apiKey) {
        DravezaAPI dravezaAPI = new DravezaAPI(apiKey);
        initWithApi(application, dravezaAPI);
    }

    /**
     * Passing an empty key makes configureApiKey read the key from AndroidManifest meta-data.
     */
    public static void init (Application application) {
        initWithKey(application, "");
    }

    /**
     * Does nothing when an instance already exists or the application is null. Each failed check
     * logs and returns while instance is still null, so a later call can try again.
     */
    public static void initWithApi (Application application, IDravezaAPI dravezaAPI) {
        if(Build.VERSION.SDK_INT < 14 ) {
            Log.e("DravezaLog", "You can use the feature when API level is 14 or higher.");
            return;
        }

        if (instance == null && application != null) {
            // Both managers are initialized before configureApiKey, which writes the chosen api
            // into them.
            ConfigManager.getInstance().init(application);
            io.draveza.service.main.SessionManager.getInstance().initialize(application);

            if(!configureApiKey(application, dravezaAPI)) {
                Log.e("DravezaLog", "API key is not set. Please insert the API key into your AndroidManifest.xml.");
                return;
            }

            if(!checkPermissions(application)) return;

            if (!isServiceDeclared(application)) {
                Log.e("DravezaLog", "Draveza Service is not set. Please insert the Draveza Service into your AndroidManifest.xml.");
                return;
            }

            if(!ListenerReflector.hasViewPagerPageListener()) {
                Log.e("DravezaLog", "You need v4 support library v.22.2.0 and up in order to use Draveza.");
                return;
            }

            // The helper SessionManager is set up here, because startSession later asks it for
            // createSession.
            SessionManager.getInstance().init(application);

            // Assigned before the thread and timer start, because the idle-timer callback and
            // serviceConnection go through the static instance.
            instance = new DravezaSdk();
            instance.application = application;
            instance.startEventThread(application); // event thread
            instance.initIdleTimer();

            // The handler that was installed before is passed to CrashHandler, so it is not
            // dropped.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler())); // Exception handler
            ApplicationHook.install(application);
            instance.initialized = true;

            // State 3 means set up with no session yet. The first dispatchEvent of type 2 or 3
            // then calls startSession.
            state = 3;
        }
    }

    /**
     * Runs only from state 3 or 2. If createSession returns null, the state is left alone, so the
     * next type-2 or type-3 event tries again.
     */
    private void startSession () {
        if ( state == 3 || state == 2) {

            Session session = SessionManager.getInstance().createSession();
            if (session == null) return;

            // Starts or binds the service before state becomes 1. Binding is asynchronous, so
            // service may still be null at the check below.
            startOrBindService(application);


            // Setting state 1 before sending event 0 makes later type-2 or type-3 events skip
            // startSession, even though this runs inside dispatchEvent.
            state = 1;
            ScrollTracker.getInstance().reset();
            ScreenManager.getInstance().reset();

            ActionBuffer.getInstance().reset();

            io.draveza.service.main.SessionManager.getInstance().startSession(session.getElapsedStart());

            this.sendEvent(0);
            // If the service is already bound from an earlier session, events 120 and 122 go out
            // now. On a first start they are sent by onServiceConnected.
            if(service != null && service.isRunning()) {
                this.sendEvent(120);
                this.sendEvent(122);
            }

            ErrorReporter.clearErrorIndex();
            // Logs the session start, formatting the new session's index into startFormat.
            io.draveza.service.main.SessionManager.getInstance().logEvent(io.draveza.service.main.SessionManager.sessionType, String.format(io.draveza.service.main.SessionManager.startFormat, session.getIndex()));
        }
    }

    /**
     * An instance method, so callers go through getInstance(), which is null before
     * initialization.
     */
    public void showDebugScreen () {
        // The debug screen needs debug mode and a key starting with "dev".
        if(io.draveza.service.main.SessionManager.getInstance().isDebugEnabled())
            DebugManager.getInstance().showDebugScreen();
    }

    public static void initActivity (Activity activity) {
        initActivityWithKey(activity, "");
    }
    /**
     * An empty key becomes a null api. In the state-2 branch a null api leaves the api already
     * held by ConfigManager in place.
     */
    public static void initActivityWithKey (Activity activity, String apiKey) {
        DravezaAPI api = null;
        if (!TextUtils.isEmpty(apiKey)) {
            api = new DravezaAPI(apiKey);
        }
        initActivityWithApi(activity, api);
    }
    public static void initActivityWithApi (Activity activity, IDravezaAPI dravezaAPI) {
        attachActivity(activity, dravezaAPI);
    }

    /**
     * Handles three cases: no instance yet, state 0 and state 2. Each one ends in onActivityStart.
     * Exceptions go to ErrorReporter instead of the host app.
     */
    public static void attachActivity (Activity activity, IDravezaAPI dravezaAPI) {
        try {
            if (instance == null) {
                if (Build.VERSION.SDK_INT >= 14 ) {
                    initWithApi(activity.getApplication(), dravezaAPI);
                    // Here initialized is true and state is 3, so this type-2 event makes
                    // dispatchEvent call startSession. State is then 1 and both branches below are
                    // skipped.
                    instance.dispatchEvent(2, activity);
                }
            }

            // State 0 builds its own instance without an application, so getContext() returns null
            // for it and initialized stays false. This path creates its own idle timer.
            if (state == 0) {
                // Repeats the checks of initWithApi, but uses the activity as the context.
                ConfigManager.getInstance().init(activity);
                io.draveza.service.main.SessionManager.getInstance().initialize(activity);

                if (!configureApiKey(activity, dravezaAPI)) {
                    Log.e("DravezaLog", "API key is not set. Please insert the API key into your AndroidManifest.xml.");
                    return;
                }

                if (!checkPermissions(activity)) return;

                if (!isServiceDeclared(activity)) {
                    Log.e("DravezaLog", "Draveza Service is not set. Please insert the Draveza Service into your AndroidManifest.xml.");
                    return;
                }

                if (!ListenerReflector.hasViewPagerPageListener()) {
                    Log.e("DravezaLog", "You need v4 support library v.22.2.0 and up in order to use Draveza.");
                    return;
                }

                SessionManager.getInstance().init(activity);
                // The session is created before the instance. A null session therefore returns
                // with instance still null and state still 0.
                Session session = SessionManager.getInstance().createSession();
                if (session == null) return;

                // Unlike initWithApi, no ApplicationHook is installed on this path.
                instance = new DravezaSdk();
                ScreenManager.getInstance().reset();
                ActionBuffer.getInstance().reset();

                // State 1 is set directly. Since initialized stays false, dispatchEvent never
                // calls startSession for this instance.
                state = 1;

                instance.initIdleTimer();
                io.draveza.service.main.SessionManager.getInstance().startSession(session.getElapsedStart());
                instance.startOrBindService(activity);
                // The event thread starts before sendEvent(0) below, so that event is not dropped
                // by dispatchEvent's null check.
                instance.startEventThread(activity);

                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));

                instance.sendEvent(0);
                io.draveza.service.main.SessionManager.getInstance().logEvent(io.draveza.service.main.SessionManager.sessionType, String.format(io.draveza.service.main.SessionManager.startFormat, session.getIndex()));

            } else if (state == 2) {
                // Resumes after an exit. This repeats most of startSession for a caller that
                // arrives here through initActivity.
                SessionManager.getInstance().init(activity);
                ScreenManager.getInstance().reset();
                ActionBuffer.getInstance().reset();
                Session session = SessionManager.getInstance().createSession();
                if(session == null) return;

                state = 1;
                instance.startOrBindService(activity);
                ScrollTracker.getInstance().reset();

                ErrorReporter.clearErrorIndex();

                io.draveza.service.main.SessionManager.getInstance().startSession(session.getElapsedStart());

                // Only ConfigManager gets the new api here; the api field of the other
                // SessionManager is not updated on this path.
                if (dravezaAPI != null) {
                    ConfigManager.getInstance().setApi(dravezaAPI);
                }

                instance.sendEvent(0);
                if (service != null && service.isRunning()) {
                    instance.sendEvent(120);
                    instance.sendEvent(122);
                }

                io.draveza.service.main.SessionManager.getInstance().logEvent(io.draveza.service.main.SessionManager.sessionType, String.format(io.draveza.service.main.SessionManager.startFormat, session.getIndex()));
            }
            // State is now 1 on every path that got this far, so onActivityStart registers the
            // activity and enqueues events 2 and 3. Example from state 2: onActivityStart calls
            // initActivity, reaches this line with state 1, and onActivityStart then takes its
            // else branch.
            onActivityStart(activity);
        } catch (Exception e) {
            ErrorReporter.reportException("attachActivity", e);
        }

    }

    /**
     * Acts only while running, so stops that arrive in state 2 or 3 are ignored.
     */
    public static void onActivityStop (final Activity activity) {
        try {
            if(isRunning()) {
                // From API level 14 ApplicationHook calls this on every stop (in manual mode the
                // app does).
                {
                    if (instance.idleTimer != null) {
                        instance.idleTimer.unregister(activity);
                        // Event 4 is queued whether or not the timer reports idle.
                        instance.dispatchEvent(4, activity);

                        // After 500 ms the idle state is checked again on a new thread, and event
                        // 5 is sent only if the timer still reports idle then.
                        if (instance.idleTimer.isIdle()) {
                            new Thread() {
                                @Override
                                public void run() {
                                super.run();
                                    try {
                                        Thread.sleep(500);
                                        if (instance.idleTimer.isIdle())
                                            instance.sendEvent(5);
                                    }catch (Exception e) {
                                        ErrorReporter.reportException("activityStop run", e);
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("activityStop", e);
        }
    }

    /**
     * Returns quietly with no instance or a null activity. Exceptions are swallowed without being
     * reported.
     */
    public static void onActivityStart (Activity activity) {
        try {
            if(instance != null) {
                if(activity == null) return;

                // Like onActivityStop, called by ApplicationHook or by the app in manual mode.
                {
                    if (state == 2) {
                        // In state 2 the session is resumed through attachActivity, which calls
                        // back into this method once state is 1.
                        DravezaSdk.initActivity(activity);
                    } else {
                        // Registering lets the idle timer count this activity. addTracking wraps
                        // the window callback at most once per window.
                        instance.idleTimer.register(activity);
                        instance.addTracking(activity);

                        // Worked order in state 3: this event first runs startSession, which
                        // queues 0 and possibly 120 and 122, and then 2 is queued. Event 3 finds
                        // state 1, so the queue holds 0, (120, 122), 2, 3.
                        instance.dispatchEvent(2, activity);
                        instance.dispatchEvent(3, activity);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Acts only while running and when the other SessionManager reports a dev API key. The boolean
     * is queued boxed as the data of event 20.
     */
    public static void takeScreenshot (boolean value) {
        try {
            if(isRunning()) {
                 if (io.draveza.service.main.SessionManager.getInstance().isDevApiKey())
                    instance.dispatchEvent(20, value);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("takeScreenshot", e);
        }
    }

    /**
     * A null activity is ignored. The tag and the trackingOnly flag travel together in one
     * FragmentTagEvent.
     */
    public static void setFragmentTag (final Activity activity, String tag, boolean trackingOnly) {
        try {
            if (isRunning()) {
                if (activity != null) {

                    instance.dispatchEvent(14, new FragmentTagEvent(activity, tag, trackingOnly));
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setFragmentTag", e);
        }
    }

    /**
     * A null dialog or an empty name drops the call.
     */
    public static void setDialog(Dialog dialog, String dialogName) {
        try {
            if (isRunning() && dialog != null && !TextUtils.isEmpty(dialogName)) {
                instance.dispatchEvent(17, new DialogEvent(dialog, dialogName));
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setDialog", e);
        }
    }

    /**
     * Returns at once without ViewPager page-listener support, whatever the state.
     */
    public static void setViewPager (android.support.v4.view.ViewPager vp, String[] tabStringArray) {
        try {
            if (!ListenerReflector.hasViewPagerPageListener())
                return;

            if (vp != null && isRunning()) {
                // For an instance built by the state-0 branch, initialized is false. The pager's
                // activity is then announced with event 2 first, which cannot start a session
                // because initialized is false.
                if (!instance.initialized && vp.getContext() instanceof Activity) {
                    instance.dispatchEvent(2, vp.getContext());
                }

                instance.dispatchEvent(15, new PagerKey(vp, tabStringArray));
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setViewPager", e);
        }
    }

    /**
     * Queues the same type-11 KeyValueObject as addEventLog, so the two calls are identical as far
     * as this class goes.
     */
    public static void setContent (String key, String value) {
        try {
            if (isRunning()) {
                instance.dispatchEvent(11, new KeyValueObject(key, value));
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setContent", e);
        }
    }

    public static void addEventLog (String key, String value) {
        try {
            if(isRunning()) {
                instance.dispatchEvent(11, new KeyValueObject(key, value));
            }
        } catch (Exception e) {
            ErrorReporter.reportException("addEventLog", e);
        }
    }

    /**
     * Unlike the other setters, this does not check isRunning, so the holder is queued in any
     * state once an instance exists.
     */
    public static void setWebView (Activity activity, WebView webView) {
        try {
            instance.dispatchEvent(16, new WebViewHolder(activity, webView));
        } catch (Exception e) {
            ErrorReporter.reportException("setContent", e);
        }
    }

    /**
     * Returns null until an initialization path succeeds.
     */
    public static DravezaSdk getInstance() { return instance; }

    /**
     * True as soon as an instance exists, even in state 2 or 3. isRunning is the stricter check.
     */
    public static boolean isInitialized () {
        if (instance == null) return false;
        else return true;
    }

    /**
     * Called once per instance, from initWithApi or from the state-0 branch.
     */
    private void startEventThread (Context context) {
        eventThread = new EventProcessor(context);
        eventThread.start();
    }

    /**
     * The instanceof check stops a second wrapper being stacked when the same activity starts
     * again. The existing callback is handed to the wrapper.
     */
    private void addTracking (Activity activity) {
        try {
            Window hostWindow = activity.getWindow();
            Window.Callback old = hostWindow.getCallback();

            if (!(old instanceof CallbackWrapper)) {
                CallbackWrapper callbackWrapper = new CallbackWrapper(activity, old);
                hostWindow.setCallback(callbackWrapper);
            }
        } catch (Exception e) {
            ErrorReporter.reportException("addTracking", e);
        }
    }

    /**
     * A service counts only if its class name contains DravezaService's simple name and its
     * process name equals the package name, which means the app's default process.
     */
    private static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceInfo.service.getClassName().contains(DravezaService.class.getSimpleName())) {
                if (serviceInfo.process.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If the service is not running it is started and bound; otherwise it is only bound. The
     * application context keeps the binding independent of the activity. Exceptions are ignored.
     */
    private void startOrBindService (Context context) {
        try {
            if (!isServiceRunning(context)) {
                Intent intent = new Intent(context.getApplicationContext(), DravezaService.class);
                context.getApplicationContext().startService(intent);
                context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                Intent intent = new Intent(context.getApplicationContext(), DravezaService.class);
                context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Both INTERNET and ACCESS_NETWORK_STATE must be granted. Only the first missing one is
     * logged, and any exception counts as not granted.
     */
    private static boolean checkPermissions(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            int permInternet = pm.checkPermission(Manifest.permission.INTERNET, context.getPackageName());
            int permState = pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName());

            if(permInternet != PackageManager.PERMISSION_GRANTED) {
                Log.e("DravezaLog", "Please insert <uses-permission android:name=\"android.permission.INTERNET\" /> into your AndroidManifest.xml.");
                return false;
            }

            if(permState != PackageManager.PERMISSION_GRANTED) {
                Log.e("DravezaLog", "Please insert <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" /> into your AndroidManifest.xml.");
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A non-empty key passed in wins. Otherwise manifest meta-data is read: with both keys
     * present, dravezaApiKey replaces the TDC key because it is assigned second, and a duplicate
     * is only logged. A non-String meta-data value throws here and returns false.
     */
    private static boolean configureApiKey (Context context, IDravezaAPI dravezaAPI) {
        try{
            // A passed api with a non-empty key skips the manifest lookup entirely.
            if (dravezaAPI == null || TextUtils.isEmpty(dravezaAPI.getAPIKey())) {
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }

                // Counts the usable keys found. Example: both meta-data entries are set, so check
                // is 2, the DravezaAPI is kept and a duplicate is logged.
                int check = 0;
                Bundle bundle = applicationInfo.metaData;
                String tdcAPIKey = null;
                String dravezaAPIKey = null;
                if (bundle != null) {
                    tdcAPIKey = (String) bundle.get("dravezaTDCProjectKey");
                    dravezaAPIKey = (String) bundle.get("dravezaApiKey");

                    if (!TextUtils.isEmpty(tdcAPIKey)) {
                        dravezaAPI = new TDCAPI(tdcAPIKey);
                        check ++;
                    }

                    if (!TextUtils.isEmpty(dravezaAPIKey)) {
                        dravezaAPI = new DravezaAPI(dravezaAPIKey);
                        check ++;
                    }
                }

                if (check > 1) {
                    Log.i("DravezaLog", "Api Key duplicated");
                } else if (check == 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }

        // Reached only with a usable api, which is stored in both SessionManager and ConfigManager.
        io.draveza.service.main.SessionManager.getInstance().api = dravezaAPI;
        ConfigManager.getInstance().setApi(dravezaAPI);
        return true;
    }

    /**
     * Matches any declared service whose name contains DravezaService's simple name.
     * packageInfo.services is null when the app declares no services; the resulting
     * NullPointerException yields false.
     */
    private static boolean isServiceDeclared(Context c) {
        boolean hasService = false;
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SERVICES);

            for (ServiceInfo serviceInfo : packageInfo.services)
                if (serviceInfo.name.contains(DravezaService.class.getSimpleName())) hasService = true;

        } catch (PackageManager.NameNotFoundException e) {
            hasService = false;
        } catch (NullPointerException e) {
            hasService = false;
        } catch (Exception e) {
            return false;
        }
        return hasService;
    }

    /**
     * Created once per instance, by initWithApi or the state-0 path. On exit, event 8 is sent first, then state 2 makes isRunning
     * false until the next start resumes the session.
     */
    private synchronized void initIdleTimer () {
        if (idleTimer == null) {
            idleTimer = new ActivityExitChecker(new ExitCallback() {
                @Override
                public void onExit() {
                    // The callback reads the static instance at exit time, not when the timer is
                    // created.
                    instance.sendEvent(8);
                    state = 2;
                }
            });
        }
    }

    /**
     * Ignored until an instance exists. Otherwise any int is stored without a range check.
     */
    public static void setState (int state) {
        if (instance != null) DravezaSdk.state = state;
    }

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    public static DravezaService getService () {
        if (service != null) return service;
        return null;
    }

    public static int getState () { return state; }

    /**
     * True only in state 1 with an instance. States 0, 2 and 3 all read as not running.
     */
    public static boolean isRunning () {
        if (instance == null || state != 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shorthand for an event with no data.
     */
    public void sendEvent (int type) {
        dispatchEvent(type, null);
    }

    /**
     * Runs on the caller's thread. startSession completes before the triggering event is queued,
     * so the session's start events come ahead of it in the queue.
     */
    public void dispatchEvent (int type, Object data) {
        if (eventThread != null) {
            // types 2 and 3 restart a session that is set up or pending
            if (initialized &&
                    (type == 2 || type == 3) &&
                    (state == 3 || state == 2)) {
                instance.startSession();
            }
            eventThread.enqueue(new TypedValue(type, data));
        }
    }

    /**
     * Null for an instance built by the state-0 branch.
     */
    public Context getContext() { return this.application; }

    /**
     * A per-instance connection that writes the static service field.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // The cast needs DravezaService's LocalBinder. Any failure here is swallowed and
                // leaves service unchanged.
                service = ((DravezaService.LocalBinder) binder).getService();
                // Sent on each connection, which covers sessions that began before the service was
                // bound.
                instance.sendEvent(120);
                instance.sendEvent(122);
            } catch (Exception e) { }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once service is null, startSession stops sending 120 and 122 itself until a new
            // connection arrives.
            service = null;
        }
    };
}
