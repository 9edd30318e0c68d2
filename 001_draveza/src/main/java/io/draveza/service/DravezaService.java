/*
 * Runs a background Android service that drives a floating bubble UI from start intents. onCreate
 * first checks that the app's own package appears among running processes, then starts a
 * background HandlerThread and builds a BubbleController on it. onStartCommand turns the "oper"
 * extra into a settings change or a Message queued on that thread, where MessageHandler maps what
 * codes 1 to 4 onto show, hide, survey and mode calls. onDestroy destroys the controller and quits
 * the looper.
 */
package io.draveza.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;

import io.draveza.model.DravezaSurvey;
import io.draveza.service.bubble.BubbleController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DravezaService extends Service {

    private static String currentName = null;
    private WindowManager windowManager;
    private BubbleController bubbleController;
    /**
     * Non-null only while the background looper is alive; onCreate treats it as an already-started
     * flag, and dispatchMessage drops messages while it is null.
     */
    private MessageHandler handler;

    public DravezaService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    // Handler that receives messages from the thread
    private final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            Log.i("BubbleUIService", "Call Event handler :" + msg.what);
            // The codes match those put in the start intent: a VIEW intent with what=2 ends in
            // hideBubble, and a SETMODE intent with what=4 and code=5 reaches setMode(5) through
            // arg1.
            switch (msg.what) {
                case 1:
                    showBubble();
                    break;
                case 2:
                    hideBubble();
                    break;
                case 3:
                    // arg1 and arg2 come from the extras bundle copied in onStartCommand for
                    // SHOWSURVEY, so the caller must store the JSON strings under those keys; a
                    // missing key gives null.
                    showSurvey(msg.getData().getString("arg1"), msg.getData().getString("arg2"));

                    break;
                case 4:
                    setMode(msg.arg1);
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BubbleUIService", "onCreate (DravezaService)");

        Log.i("BubbleUIService", "Parent Package (DravezaService) : " + getPackageName());


        // If no running process has the package name, the service stops at once and no thread or
        // controller is created, so start commands find handler null and are dropped.
        if (!isProcessRunning(this, getPackageName())) {
            Log.i("BubbleUIService", "!isRunningProcess(DravezaService) : " + getPackageName());
            stopSelf();
            return;
        }

        if (handler != null) {
            // Already running service
            return;
        }

        // Start up the thread running the service.
        final HandlerThread thread = new HandlerThread("__BubbleUIThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        final Looper serviceLooper = thread.getLooper();
        handler = new MessageHandler(serviceLooper);

        // The controller is built on the handler thread, and because this Runnable is queued
        // before any message can be sent, it runs before every handled message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                bubbleController = new BubbleController(windowManager, DravezaService.this);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("BubbleUIService", "onStartCommand (DravezaService)");
        // A null intent carries no operation, so the service stops itself.
        if (intent == null) {
            stopSelf();
        } else {
            if (intent.hasExtra("oper")) {
                // Each branch calls equals on the stored extra, so "oper" must be non-null;
                // NOHIDEUI changes the shared settings directly on the calling thread, without a
                // message.
                if(intent.getExtras().get("oper").equals("NOHIDEUI")){
                    BubbleSettings.getInstance().setHideUi(false);
                }else if (intent.getExtras().get("oper").equals("VIEW")) {
                    Message m = new Message();
                    m.what = intent.getExtras().getInt("what");
                    dispatchMessage(m);
                } else if (intent.getExtras().get("oper").equals("SETMODE")) {
                    Message m = new Message();
                    // A missing "what" gives -1, which matches no case in MessageHandler, so the
                    // message is ignored.
                    m.what = intent.getIntExtra("what", -1);
                    m.arg1 = intent.getIntExtra("code",-1);
                    dispatchMessage(m);
                }else if (intent.getExtras().get("oper").equals("SHOWSURVEY")) {
                    Message m = new Message();
                    m.what = intent.getExtras().getInt("what");
                    // The whole extras bundle becomes the message data so handleMessage can read
                    // arg1 and arg2 from it.
                    m.setData(intent.getExtras());
                    dispatchMessage(m);
                }
            }
        }

        return START_NOT_STICKY;
    }

    public static String getCurrentName() {
        return currentName;
    }


    public final void showBubble() {
        bubbleController.show();
    }

    public final void hideBubble() {
        bubbleController.hide();
    }

    public final void setMode(int mode) {
        bubbleController.setMode(mode);
    }

    public final void showSurvey(String surveyJson, String surveyListJson) {

        Gson gson = new Gson();
        DravezaSurvey dravezaSurvey = gson.fromJson(surveyJson,DravezaSurvey.class);

        ArrayList<DravezaSurvey> dravezaSurveys = null;
        // surveyListJson is optional; surveyJson is always parsed.
        if (null != surveyListJson) {
            DravezaSurvey[] dravezaSurveyArray = gson.fromJson(surveyListJson,DravezaSurvey[].class);
            dravezaSurveys = new ArrayList<>(Arrays.asList(dravezaSurveyArray));
        }
        // The bubble is switched to mode 3, the same call a SETMODE intent with code 3 makes.
        setMode(3);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("BubbleUIService", "onDestroy (DravezaService)");
        // bubbleController is null if onCreate returned early before the posted Runnable ran.
        if (bubbleController != null) {
            bubbleController.destroy();
        }
        if (handler != null) {
            // Quitting the looper ends the HandlerThread; clearing handler turns later
            // dispatchMessage calls into no-ops.
            handler.getLooper().quit();

            handler = null;
        }
    }

    private static boolean isProcessRunning(Context context, String processName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo info : procInfos) {
            // The name must match exactly, so a process named with a suffix such as ":remote" does
            // not count.
            if (info.processName.equals(processName))
                return true;
        }
        return false;
    }


    private void dispatchMessage(Message msg) {
        Log.i("BubbleUIService", "ServiceManager.callMessage() : handler=" + handler);
        if (handler != null) {
            // The message is queued on the background looper, so the bubble work runs there, not
            // on the caller's thread.
            handler.sendMessage(msg);
        }
    }
}
