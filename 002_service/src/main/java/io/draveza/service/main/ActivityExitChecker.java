/*
 * Tracks which activity objects are active. When the last one is unregistered, it starts a thread
 * that waits sessionTimeout seconds and calls the ExitCallback only if nothing registered
 * meanwhile; register, unregister and run share lastActivityTime and the list.
 */
package io.draveza.service.main;

import io.draveza.service.main.support.ErrorReporter;

import java.util.ArrayList;

public class ActivityExitChecker implements Runnable {

    private volatile long lastActivityTime;
    private ArrayList<Object> activeObjects = new ArrayList<Object>(10);
    private ExitCallback exitCallback;

    public ActivityExitChecker(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    /**
     * 활성화된 Activity 객체의 등록
     * @param object Activity
     */
    public synchronized void register(Object object) {
        // Stamped before the duplicate check, so re-registering an already active object still
        // postpones a pending exit.
        lastActivityTime = System.currentTimeMillis();
        for (Object activeObject : activeObjects) {
            if (object == activeObject) {
                return;
            }
        }
        activeObjects.add(object);
    }

    /**
     * 활성화된 Activity 객체를 해제시킴
     * @param object Activity
     */
    public synchronized void unregister(Object object) {
        // A thread starts only on the transition to empty; removing an unknown object, or one
        // while others stay active, starts none.
        if (activeObjects.remove(object) && activeObjects.size() == 0) {
            new Thread(this).start();
        }
    }


    public synchronized boolean isIdle(){
        if(activeObjects == null) return false;
        if(activeObjects.size() == 0){
            return true;
        }
        return false;
    }

    /**
     * Thread 실행
     */
    public void run() {
        try {
            int timeoutSeconds = SessionManager.getInstance().sessionTimeout;
            // Example: a timeout of 10 sleeps 10000 ms; an activity registered 3 s into the wait
            // leaves now - lastActivityTime near 7000, so no exit.
            Thread.sleep(timeoutSeconds * 1000);
            long now = System.currentTimeMillis();
            if (now - lastActivityTime > timeoutSeconds * 1000) {
                synchronized (this) {
                    if (activeObjects.size() != 0) { // 활성화된 객체가 남아 있으면 종료하지 않음
                        return;
                    }
                }
                if (exitCallback != null) {
                    exitCallback.onExit(); // 콜백 요청
                }
            }
        } catch (InterruptedException e) {
            ErrorReporter.reportException("ActivityExitChecker", e);
            e.printStackTrace();
        }
    }


}
