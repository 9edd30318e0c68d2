package io.draveza.service.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.event.TypedValue;
import io.draveza.service.main.helper.Session;
import io.draveza.service.main.helper.SessionManager;
import io.draveza.service.main.service.request.RequestThread;

/**
 * Service that can be both started and bound. It passes events to a RequestThread worker.
 */
public class DravezaService extends Service {


    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    private boolean running = false;

    private RequestThread worker;

    public DravezaService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A live worker is kept: it holds the queue and the server setting of the open session,
        // which a new thread would lose (a later 121 would then never upload).
        if (worker != null && worker.isAlive()) return Service.START_STICKY;
        worker = new RequestThread(this);

        // State 3 resets settings with true and queues the current session as a type-123 event
        // before the worker starts. State 0 returns without starting anything. Any other state
        // resets settings with false.
        if (DravezaSdk.getState() == 3) {
            worker.resetSettings(true);
            Session session = SessionManager.getInstance().sendSession();
            // With no session to send, the worker is never started and running stays false.
            if (session == null) return Service.START_NOT_STICKY;
            addEvent(new TypedValue(123, session));
        } else if (DravezaSdk.getState() == 0) {
            return Service.START_NOT_STICKY;
        } else {
            worker.resetSettings(false);
        }

        worker.start();
        running = true;
        // Once the worker is running, the service asks to be recreated if the system kills it.
        return Service.START_STICKY;
    }


    /**
     * Needs onStartCommand to have run first, or worker is null. A type-120 event resets the
     * worker settings before it is queued.
     */
    public void addEvent(TypedValue data) {
        if (data.getType() == 120) worker.resetSettings(false);
        worker.enqueueItem(data);
    }


    /**
     * True only after a start command reached worker.start().
     */
    public boolean isRunning() {
        return running;
    }


    /**
     * Binder handed to clients; gives them this service instance.
     */
    public class LocalBinder extends Binder {
        public DravezaService getService() {
            return DravezaService.this;
        }
    }

}
