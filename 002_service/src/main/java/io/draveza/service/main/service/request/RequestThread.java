package io.draveza.service.main.service.request;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.helper.ScreenManager;
import io.draveza.service.main.helper.Session;
import com.loopj.android.http.RequestParams;
import io.draveza.service.main.event.TransportPlan;
import io.draveza.service.main.event.TypedValue;
import io.draveza.service.main.message.ActionObjectInfo;
import io.draveza.service.main.message.ScreenModel;
import io.draveza.service.main.message.ScrollState;
import io.draveza.service.main.service.DravezaService;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ConfigManager;
import io.draveza.service.main.support.ErrorReporter;

import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Single consumer thread: takes TypedValue items from an unbounded queue one at a time, gates each
 * through checkTransferStatus, then dispatches on the type code. Retries re-add the item to this
 * same queue, so a retried item goes behind whatever is already waiting.
 */
public class RequestThread extends Thread {
    private static final String TAG = RequestThread.class.getSimpleName();

    private Context context;

    /**
     * Unbounded, so enqueueItem never blocks or rejects; the only way items are dropped in bulk is
     * clear().
     */
    private BlockingQueue<TypedValue> queue;
    private Thread worker;
    /**
     * Counts 122 checks and failures; checkTransferStatus refuses 122 once it reaches 5.
     */
    private int resendFailCount = 0;
    /**
     * Counts 121/123 failures; at 5 checkTransferStatus clears the whole queue.
     */
    private int failCount = 0;
    /**
     * Loaded lazily by resendSession and shared across successive 122 items so that removals carry
     * over; null means reload from storage.
     */
    private ArrayList<Session> sessionList;
    private boolean forceClose = false;
    private boolean sessionPending = false;
    /**
     * Stays null until a session-open reply is parsed, and while null checkTransferStatus lets
     * every item through.
     */
    TransportPlan sessionSetting;

    public RequestThread(Context context) {
        this.context = context;
        queue = new LinkedBlockingQueue<>();
        worker = new Thread();
    }

    /**
     * Zeroes both failure counters and drops every queued item. When forceClose is true the
     * current plan from SessionManager replaces sessionSetting; otherwise the old setting is kept.
     */
    public void resetSettings(boolean forceClose) {
        try {
            resendFailCount = 0;
            sessionPending = false;
            failCount = 0;

            this.forceClose = forceClose;
            // Forces the next 122 to re-read unsent sessions from storage.
            sessionList = null;

            if (queue != null) {
                queue.clear();
            }

            if (worker != null) {
                worker.interrupt();
            }

            TransportPlan plan = SessionManager.getInstance().getTransportPlan();
            if (plan != null) {
                plan.onTick();
                plan.register();
            }

            if (forceClose) {
                sessionSetting = plan;
            }
        } catch (Exception ex) {
            ErrorReporter.reportException("initSetting", ex);
        }
    }

    public void enqueueItem(TypedValue item) {
        queue.add(item);
    }

    private void enqueueAction(int actionType) {
        enqueueActionWithData(actionType, null);
    }

    private void enqueueActionWithData(int actionType, Object object) {
        queue.add(new TypedValue(actionType, object));
    }

    @Override
    public void run() {
        super.run();
        TypedValue item;
        int networkType = -1;

        try {
            // Toast.makeText in checkTransferStatus throws on a thread without a Looper.
            // Looper.prepare may run only once per thread, so this thread cannot be started twice.
            Looper.prepare();

            while (true) {
                // Blocks until an item arrives. An interrupt throws here and ends the loop through
                // the catch below.
                item = queue.take();

                networkType = AppUtils.getNetworkType(context);

                // A false result may already have re-queued the item after a 5000 ms pause, so
                // skipping it here does not lose it.
                if (!checkTransferStatus(item, networkType)) {
                    continue;
                }

                // Type codes not listed are taken off the queue and ignored.
                switch (item.getType()) {
                    case 120:

                        sendSessionOpen(item.getType());

                        break;

                    case 121:
                        handleSessionClose(item.getType());
                        break;

                    case 122:
                        resendSession(item.getType());
                        break;

                    case 123:

                        // An item whose value is not the expected type is dropped without a
                        // report; the same holds for 125, 127 and 129.
                        if (item.getValue() instanceof Session) {
                            sendForceSessionClose(item.getType(), (Session) item.getValue());
                        }

                        break;

                    case 124:

                        sendScreenshotInfo(item.getType());

                        break;


                    case 125:

                        if (item.getValue() instanceof ScreenModel)
                            uploadScreenShot(item.getType(), (ScreenModel) item.getValue());

                        break;

                    case 128:

                        uploadAppIcon(item.getType());

                        break;

                    case 129:

                        if (item.getValue() instanceof ScrollState) {
                            uploadScrollScreenShot(item.getType(), (ScrollState) item.getValue());
                        }

                        break;

                    case 127:

                        if (item.getValue() instanceof ActionObjectInfo) {
                            uploadObjScreenShot(item.getType(), (ActionObjectInfo) item.getValue());
                        }

                        break;
                }

            }
        } catch (Exception ex) {
            // Any exception that escapes ends the thread for good, so pending items are discarded
            // rather than left unserved.
            queue.clear();
            ErrorReporter.reportException("network run", ex);

            if (forceClose) {
                context.stopService(new Intent(context, DravezaService.class));
            }
        }
    }

    /**
     * Sends only an unclosed session that has a compressed file; otherwise the item is dropped
     * with no retry. On success the session is deleted and the service stopped.
     */
    private void sendForceSessionClose(final int actionType, final Session session) {
        try {
            if (session != null && !session.isClosed()) {
                RequestParams requestParams = new RequestParams();
                File compressedFile = session.getCompressedFile();

                if (compressedFile != null && compressedFile.exists()) {
                    requestParams.put("f", compressedFile);
                    // Reads sessionSetting; while it is null this throws inside the try and the
                    // item is only reported.
                    requestParams.put("d", JsonBuilder.buildSessionCloseJson(context, session, sessionSetting.getStrategyText()).toString());

                    ApiClient.sendSession(actionType, session, requestParams, new ResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            io.draveza.service.main.helper.SessionManager.getInstance()
                                    .deleteSession(session);

                            context.stopService(new Intent(context, DravezaService.class));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

                            try {
                                failCount++;
                                // Thread.sleep is static, so this pauses the calling thread, not
                                // worker, for 5000 ms before the retry.
                                worker.sleep(5000);

                                enqueueActionWithData(actionType, session);

                            } catch (Exception ex) {
                                ErrorReporter.reportException("requestForceSessionClose", ex);
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ErrorReporter.reportException("requestForceSessionClose", ex);
        }
    }

    /**
     * Opens the current session; on success the server setting becomes sessionSetting and gates
     * every later item.
     */
    private void sendSessionOpen(final int actionType) {
        try {
            Session session = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession();
            StringEntity stringEntity = new StringEntity(JsonBuilder.buildSessionOpenJson(session, true).toString(), "UTF-8");
            // Taken before the request is sent and handed to parseServerSetting with the reply.
            final long requestTime = SystemClock.elapsedRealtime();

            ApiClient.sendEntityToUrl(actionType, context, session.getApi(), session.getSessionId(), stringEntity, new ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        SessionManager.getInstance()
                                .logEvent(SessionManager.networkType, SessionManager.sessionOpenedMessage);

                        sessionSetting = JsonBuilder.parseServerSetting(requestTime, response);
                        // handleSessionClose and sendSession upload a 121 only while the setting
                        // is pending, so this must precede any close.
                        sessionSetting.markPending();

                        io.draveza.service.main.helper.SessionManager.getInstance()
                                .getCurrentSession()
                                .resumeAt(sessionSetting.getLastUpdated());

                        ConfigManager.getInstance().setLastUpdated(sessionSetting.getLastUpdated());

                        if (SessionManager.getInstance().isDevApiKey()) {
                            if (sessionSetting.getTransportStrategy(1) != 3) {
                                DravezaSdk.getInstance().sendEvent(9);
                            }

                            // With a dev API key the screenshot config (124) is queued right after
                            // the open.
                            enqueueAction(124);
                        }

                        sessionSetting.register();
                    } catch (Exception ex) {
                        ErrorReporter.reportException("requestSeessionOpen2", ex);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


                    try {
                        // Retried only while the SDK runs, with no attempt limit here;
                        // checkTransferStatus adds none for 120 either.
                        if (DravezaSdk.isRunning()) {
                            ErrorReporter.reportSendFailure(statusCode, "requestSeessionOpen");

                            worker.sleep(5000);

                            enqueueAction(actionType);
                        }
                    } catch (Exception ex) {
                        ErrorReporter.reportException("requestSeessionOpen3", ex);
                    }
                }
            });
        } catch (Exception ex) {
            ErrorReporter.reportException("requestSeessionOpen4", ex);
        }
    }

    /**
     * A close is uploaded only after a successful open has marked the setting pending; without
     * one (or before any setting) the service is stopped once the SDK no longer runs.
     */
    private void handleSessionClose(int actionType) {
        try {
            if (sessionSetting != null && sessionSetting.isPending()) {
                sessionPending = true;

                sendSession(actionType, io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession());
            } else if (!DravezaSdk.isRunning()) {

                context.stopService(new Intent(context, DravezaService.class));
            }
        } catch (Exception ex) {
            ErrorReporter.reportException("handleSessionClose", ex);
        }
    }

    /**
     * Sends the first unsent session. Each success removes it and queues another 122, so the list
     * drains one session per item. An empty list queues nothing and ends the chain.
     */
    private void resendSession(final int actionType) {
        try {
            if (sessionList == null) {
                sessionList = io.draveza.service.main.helper.SessionManager.getInstance().getUnsentSessions();
            }

            if (!sessionList.isEmpty()) {
                sendSession(actionType, sessionList.get(0));
            }
        } catch (Exception ex) {
            ErrorReporter.reportException("requestResendSession", ex);
        }
    }

    private void sendSession(final int actionType, final Session session) {
        try {
            // A 121 or 122 is uploaded only with a pending setting; otherwise it takes the else
            // branch, counts a failure and re-queues.
            if ((actionType == 121 || actionType == 122) && sessionSetting.isPending()) {
                File compressedFile = session.getCompressedFile();


                if (compressedFile != null && compressedFile.exists()) {
                    RequestParams requestParams = new RequestParams();

                    requestParams.put("f", compressedFile);
                    requestParams.put("d", JsonBuilder.buildSessionCloseJson(context, session, sessionSetting.getStrategyText()).toString());

                    ApiClient.sendSession(actionType, session, requestParams, new ResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            SessionManager.getInstance()
                                    .logEvent(SessionManager.networkType, String.format(SessionManager.sessionDataSendFormat, session.getIndex()));

                            try {

                                // For 122 the sent session leaves the shared list before the next
                                // 122 is queued, so the following item picks the next session.
                                if (actionType == 122) {
                                    resendFailCount = 0;
                                    sessionList.remove(session);
                                    enqueueAction(actionType);
                                } else {
                                    if (!DravezaSdk.isRunning()) {
                                        context.stopService(new Intent(context, DravezaService.class));
                                    }
                                }

                                // Storage deletion comes last; if the branch above throws, the
                                // session stays in storage.
                                io.draveza.service.main.helper.SessionManager.getInstance()
                                        .deleteSession(session);

                            } catch (Exception ex) {
                                if (!DravezaSdk.isRunning()) {
                                    context.stopService(new Intent(context, DravezaService.class));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {

                            try {
                                ErrorReporter.reportSendFailure(statusCode, "requestSession");

                                worker.sleep(5000);

                                // 122 failures feed resendFailCount and the others feed failCount,
                                // matching the limits in checkTransferStatus.
                                if (actionType == 122) {
                                    resendFailCount++;
                                } else {
                                    failCount++;
                                }

                                enqueueAction(actionType);
                            } catch (Exception ex) {
                                ErrorReporter.reportException("requestSeessionOpen3", ex);
                            }
                        }
                    });
                } else {
                    // A 122 session with no compressed file is discarded and the chain moves on; a
                    // 121 without a file is dropped silently.
                    if (actionType == 122) {

                        sessionList.remove(session);

                        io.draveza.service.main.helper.SessionManager.getInstance()
                                .deleteSession(session);

                        enqueueAction(actionType);
                    }
                }
            } else {
                // Re-queued with no pause, unlike the failure callbacks; the count limit in
                // checkTransferStatus ends the loop.
                failCount++;

                enqueueAction(actionType);
            }
        } catch (Exception ex) {

            // Only a socket error is retried; any other exception stops the service once the SDK
            // is no longer running.
            if (ex instanceof SocketException) {
                if (actionType == 122) {
                    resendFailCount++;
                } else {
                    failCount++;
                }

                enqueueAction(actionType);

            } else {
                if (!DravezaSdk.isRunning()) {
                    context.stopService(new Intent(context, DravezaService.class));
                }
            }
            ErrorReporter.reportException("requestSession2", ex);
        }
    }

    /**
     * Fetches the screenshot capture config. A failed request is reported only, never retried.
     */
    private void sendScreenshotInfo(final int actionType) {

        try {
            Session session = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession();

            StringEntity stringEntity = new StringEntity(JsonBuilder.buildSessionBasicJson(session).toString(), "UTF-8");

            ApiClient.sendEntity(actionType, context, session.getApi(), stringEntity, new ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        // Unless transport strategy 2 is 3, the reply must carry integer "method"
                        // and "take"; a missing key throws JSONException and no config is applied.
                        if (sessionSetting.getTransportStrategy(2) != 3) {
                            int method = response.getInt("method");
                            int take = response.getInt("take");

                            ArrayList screenList = JsonBuilder.parseScreenList(response);
                            ArrayList screenObjectList = JsonBuilder.parseScreenObjectList(response);

                            ScreenManager.getInstance().setConfig(method, take, screenList, screenObjectList);
                        } else {
                            ArrayList screenList = JsonBuilder.parseScreenList(response);
                            ArrayList screenObjectList = JsonBuilder.parseScreenObjectList(response);

                            ScreenManager.getInstance().setCaptureLists(screenList, screenObjectList);
                        }

                    } catch (Exception ex) {
                        ErrorReporter.reportException("requestScreenshotInfo", ex);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ErrorReporter.reportSendFailure(statusCode, "requestScreenshotInfo");
                }
            });

        } catch (Exception ex) {
            ErrorReporter.reportException("requestScreenshotInfo2", ex);
        }

    }

    /**
     * Uploads one screen image as JPEG and deletes the local file only on success; a failure keeps
     * the file but queues no retry.
     */
    private void uploadScreenShot(final int actionType, final ScreenModel screen) {
        try {
            Session session = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession();

            File screenshotFile = screen.getScreenshotFile();

            if (screenshotFile != null && screenshotFile.exists()) {
                RequestParams requestParams = new RequestParams();

                requestParams.put("d", JsonBuilder.buildScreenUploadJson(screen).toString());
                requestParams.put("f", screenshotFile, "image/jpeg");

                // Registered before the upload, so uploadObjScreenShot can find this screen even
                // if its own upload fails.
                ScreenManager.getInstance().addScreen(screen);

                ApiClient.sendSession(actionType, session, requestParams, new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        SessionManager.getInstance()
                                .logEvent(SessionManager.screenImgType, SessionManager.sendSucceededMessage);

                        screen.deleteScreenShot();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ErrorReporter.reportSendFailure(statusCode, "requestUploadScreenShot");

                    }
                });
            }
        } catch (Exception e) {
            ErrorReporter.reportException("requestUploadScreenShot", e);
        }
    }

    /**
     * Uploads each scroll part in turn with one shared RequestParams.
     */
    private void uploadScrollScreenShot(final int actionType, final ScrollState scrollState) {
        try {
            Session session = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession();

            List<File> fileList = scrollState.getFiles();

            if (fileList != null && !fileList.isEmpty()) {
                final int count = fileList.size();

                RequestParams requestParams = new RequestParams();

                // "width" carries the visible height and "height" the scroll height, as the server
                // keys stand.
                requestParams.put("tcent", count);
                requestParams.put("width", scrollState.getVisibleHeight());
                requestParams.put("height", scrollState.getScrollHeight());

                // A name such as "part::2" gives index 2. A name without "::" or a number after it
                // throws and aborts the remaining parts.
                for (int i = 0; i < count; i++) {

                    // file names carry the part index after "::"
                    final int index = Integer.valueOf(fileList.get(i).getName().split("::")[1]);

                    // Overwritten on every pass; each post in the loop is sent with the index set
                    // just before it.
                    requestParams.put("ssidx", index);

                    ApiClient.sendSession(actionType, session, requestParams, new ResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            // Assumes indexes run 0..count-1: with 3 files, files are deleted once
                            // part 2 succeeds.
                            if (index == count - 1) {
                                scrollState.deleteFiles();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);

                            ErrorReporter.reportSendFailure(statusCode, "requestUploadScrollScreenShot");

                            // Any failed part deletes all files, so this scroll capture cannot be
                            // resent.
                            scrollState.deleteFiles();
                        }
                    });
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("requestUploadScrollScreenShot", e);
        }
    }

    /**
     * Needs the screen for the object's type already registered by uploadScreenShot; otherwise
     * nothing is sent and nothing reported.
     */
    private void uploadObjScreenShot(final int actionType, final ActionObjectInfo objectInfo) {
        try {
            Session session = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession();

            File screenshotFile = objectInfo.getScreenshotFile();
            final ScreenModel screen = (ScreenModel) ScreenManager.getInstance().getScreenMap().get(objectInfo.getObjectType());

            if (screenshotFile != null && screenshotFile.exists() && screen != null) {
                RequestParams requestParams = new RequestParams();

                requestParams.put("d", JsonBuilder.buildObjScreenUploadJson(screen, objectInfo).toString());
                requestParams.put("f", screenshotFile, "image/jpeg");

                ApiClient.sendSession(actionType, session, requestParams, new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        // The object is recorded only after a successful upload, and its image is
                        // deleted with it.
                        ScreenManager.getInstance().addObjectInfo(objectInfo);
                        objectInfo.deleteScreenShot();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        ErrorReporter.reportSendFailure(statusCode, "requestUploadObjScreenShot");
                    }
                });
            }
        } catch (Exception e) {
            ErrorReporter.reportException("requestUploadObjScreenShot", e);
        }
    }

    /**
     * The icon file is deleted only after the server accepts it; a failure keeps it but queues no
     * retry.
     */
    private void uploadAppIcon(final int actionType) {
        try {
            Session session = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession();

            File iconFile = SessionManager.getInstance().getAppIconFile();

            if (iconFile != null && iconFile.exists()) {
                RequestParams requestParams = new RequestParams();

                requestParams.put("d", JsonBuilder.buildAppIconUploadJson().toString());
                requestParams.put("f", iconFile);

                ApiClient.sendSession(actionType, session, requestParams, new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        SessionManager.getInstance()
                                .deleteAppIcon();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ErrorReporter.reportSendFailure(statusCode, "uploadAppIcon");
                    }
                });
            }
        } catch (Exception e) {
            ErrorReporter.reportException("uploadAppIcon", e);
        }
    }

    private boolean checkTransferStatus(TypedValue item, int networkType) {
        boolean pass = true;

        // Kind 2 before its deadline, and any kind above 0 otherwise, blocks every item and stops
        // the service under forceClose. Only kind 0 or below gates per type. Exceptions leave pass
        // true, so the item is still processed.
        try {
            // null of sessionSetting means that never has received sessionSetting;
            if (sessionSetting != null) {
                // check to go on sending data;
                if (sessionSetting.getKind() == 2 && (System.currentTimeMillis() < sessionSetting.getDeadline())) {
                    if (forceClose) {
                        context.stopService(new Intent(context, DravezaService.class));
                    }
                    pass = false;
                } else if (sessionSetting.getKind() <= 0) {
                    switch (item.getType()) {
                        case 120: {
                            // Type 3 network delays 120 indefinitely; each pass pauses the whole
                            // thread 5000 ms.
                            if (networkType == 3) {
                                worker.sleep(5000);
                                enqueueItem(item);

                                pass = false;
                            }
                        }
                        break;

                        case 122: {
                            int strategy = sessionSetting.getTransportStrategy(0);

                            // Counted on every check and cleared by each sent session, so five
                            // checks in a row without a send stop the chain.
                            resendFailCount++;

                            if (resendFailCount >= 5) {
                                if (!DravezaSdk.isRunning()) {
                                    context.stopService(new Intent(context, DravezaService.class));
                                }
                                pass = false;
                            } else if (!canTransfer(networkType, strategy)) {
                                worker.sleep(5000);
                                enqueueItem(item);

                                pass = false;
                            }
                        }
                        break;

                        case 121:
                        case 123: {

                            Toast.makeText(context,"pass point",Toast.LENGTH_SHORT).show();

                            int strategy = sessionSetting.getTransportStrategy(0);

                            if (failCount >= 5) {

                                Toast.makeText(context,"pass point 1",Toast.LENGTH_SHORT).show();

                                // Clears everything queued, not just closes, including pending
                                // screenshot uploads.
                                queue.clear();
                                pass = false;

                                if (!DravezaSdk.isRunning()) {

                                    context.stopService(new Intent(context, DravezaService.class));
                                }
                            } else if (!canTransfer(networkType, strategy)) {

                                Toast.makeText(context,"pass point 2",Toast.LENGTH_SHORT).show();

                                // A blocked network counts toward the same limit of 5 as failed
                                // sends.
                                failCount++;
                                worker.sleep(5000);
                                enqueueItem(item);

                                pass = false;
                            }

                            Toast.makeText(context,"pass point 3",Toast.LENGTH_SHORT).show();

                        }
                        break;

                        case 124: {
                            // Fixed at 1 so only a type 3 network blocks 124; a refused 124 is
                            // dropped, not re-queued.
                            int strategy = 1;

                            if (!canTransfer(networkType, strategy)) {
                                pass = false;
                            }
                        }
                        break;

                        case 128: {
                            int strategy = sessionSetting.getTransportStrategy(1);

                            if (!canTransfer(networkType, strategy)) {
                                pass = false;
                            }
                        }
                        break;
                    }
                } else {
                    // Covers kind 1, kind 2 past its deadline, and anything above 2.
                    if (forceClose) {
                        context.stopService(new Intent(context, DravezaService.class));
                    }
                    pass = false;
                }
            }
        } catch (Exception ex) {
            ErrorReporter.reportException("getTransferStatus", ex);
        }

        return pass;
    }

    /**
     * Network type 3 or strategy 0 or 3 always refuses. Strategy 2 needs network type 2; strategy
     * 1 accepts any network but 3.
     */
    private boolean canTransfer(int networkType, int strategy) {
        if (networkType == 3) {
            return false;
        } else if (strategy == 3 || strategy == 0) {
            return false;
        } else if (networkType != 2 && strategy == 2) {
            return false;
        } else {
            return true;
        }
    }
}
