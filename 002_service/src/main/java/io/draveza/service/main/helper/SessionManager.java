/*
 * Keeps the list of sessions, each in a numbered subdirectory under the cache directory's s_l, and
 * tracks which one is current. init must run first: it creates the directories, takes the last
 * index from ConfigManager and loads leftover sessions that still hold events, marking them
 * unsent. createSession picks an index above every known one, records it in ConfigManager and
 * keeps at most five sessions by deleting the first in list order. getUnsentSessions lists
 * sessions not marked finished, and sendSession points ActionBuffer's writer at the latest
 * session.
 */
package io.draveza.service.main.helper;

import android.content.Context;

import io.draveza.service.main.service.action.ActionBuffer;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ConfigManager;
import io.draveza.service.main.support.ErrorReporter;

import java.io.File;
import java.util.ArrayList;

/**
 * Session list
 */

public class SessionManager {

    /**
     * Capped at five entries by createSession; restored sessions come first, in the order
     * listFiles returned them.
     */
    private ArrayList<Session> sessions;
    /**
     * -1 until createSession succeeds; isReady and getUnsentSessions check for it.
     */
    private int currentSessionIndex = -1;
    /**
     * Highest index handed out so far; it is seeded from ConfigManager so indexes keep rising
     * across restarts.
     */
    private int sessionCounter;

    private boolean initialized = false;
    private Context context;
    private File cacheDir;
    private File sessionsDir;

    public static SessionManager getInstance() {
        return SessionManagerHolder.INSTANCE;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    private static class SessionManagerHolder {
        private static final SessionManager INSTANCE = new SessionManager();
    }

    private SessionManager() {
    }

    /**
     * Any failure is swallowed; isReady then stays false if it happened before initialized was
     * set.
     */
    public void init(Context context){
        try {
            this.context = context;
            cacheDir = new File(context.getCacheDir(), "/io.draveza.cache/v1100");
            if(!cacheDir.exists())
                cacheDir.mkdirs();
            sessionsDir = new File(cacheDir, "/s_l");
            if(!sessionsDir.exists())
                sessionsDir.mkdirs();

            initialized = true;
            sessions = new ArrayList<>(6);
            sessionCounter = ConfigManager.getInstance().getLastSessionIndex();
            loadSessions();
        }catch (Exception ignore){
        }
    }

    /**
     * After createSession, sessionCounter equals currentSessionIndex.
     */
    public Session getLatestSession(){
       return getSessionByIndex(sessionCounter);
    }

    public Session createSession(){
        Session newSession = null;
        try {
            // Example: a counter of 5 from config and restored indexes 7 and 9 give 6, then 10, so
            // a new session never reuses a restored index.
            sessionCounter++;
            if(!sessions.isEmpty()){
                int maxId = 0;
                for(int i = 0; i < sessions.size(); i++){
                    if(maxId < sessions.get(i).getIndex()){
                        maxId = sessions.get(i).getIndex();
                    }
                }
                if(maxId >= sessionCounter)
                    sessionCounter = maxId + 1;
            }
            currentSessionIndex = sessionCounter;
            newSession = Session.create(context, sessionsDir, currentSessionIndex);
            if(newSession != null){
                sessions.add(newSession);
                // Marked finished so getUnsentSessions leaves the new session out.
                newSession.setFinished(true);
                ConfigManager.getInstance().setLastSessionIndex(currentSessionIndex);
                // Over five, the first entry in the list is deleted from disk and from the list;
                // with restored sessions present that is a restored one, not necessarily the
                // lowest index.
                if(sessions.size() > 5){
                    Session oldest = sessions.get(0);
                    deleteSession(oldest);
                    sessions.remove(oldest);
                }
            }
        }catch (Exception ex){
        }
        return newSession;
    }

    public Session getSessionByIndex(int index){
        for (Session session : sessions) {
            if(session.getIndex() == index){
                return session;
            }
        }
        return null;
    }

    /**
     * Removes a numbered directory that yielded no usable Session, as loadSessions does when load
     * returns null.
     */
    public void deleteSessionDir(File parentDir, int index){
        try {
            File dir = new File(parentDir, String.valueOf(index));
            if(dir.exists()){
                AppUtils.deleteRecursively(dir);
            }
        }catch (Exception e){
            ErrorReporter.reportException("deleteSession", e);
        }
    }

    public void deleteSession(Session session){
        try {
            if(session != null) {
                AppUtils.deleteRecursively(session.getSessionDir());
                sessions.remove(session);
            }
        }catch (Exception e){
            ErrorReporter.reportException("deleteSession", e);
        }
    }

    public Session getCurrentSession(){
        return getSessionByIndex(currentSessionIndex);
    }

    /**
     * Each numeric subdirectory is loaded. Unreadable sessions, closed sessions and sessions with
     * an empty or missing event file are deleted from disk, and the rest are kept as unsent. A
     * non-numeric name is reported and left in place. If listFiles returns null, the loop throws
     * and the outer handler reports it.
     */
    private void loadSessions(){
        try {
            File[] fileList = sessionsDir.listFiles();
            for(File sessionDir : fileList){
                if(sessionDir.isDirectory()){
                    try {
                        try {
                            int sessionIndex = Integer.parseInt(sessionDir.getName());
                            Session savedSession = Session.load(sessionsDir, sessionIndex);
                            if(savedSession == null){
                                deleteSessionDir(sessionsDir, sessionIndex);
                            }else if(savedSession.isClosed()){
                                deleteSession(savedSession);
                            }else{
                                File eventFile = savedSession.getEventStore().getFile();
                                if(eventFile != null && eventFile.exists() && eventFile.length() > 0) {
                                    savedSession.setFinished(false);
                                    sessions.add(savedSession);
                                }else
                                    deleteSession(savedSession);
                            }
                        }catch (NumberFormatException ex){
                            ErrorReporter.reportException("getSessionList", ex);
                        }catch (Exception e){
                            ErrorReporter.reportException("getSessionList2", e);
                        }
                    }catch (Throwable ignore){
                    }
                }
            }
        }catch (Exception e){
            ErrorReporter.reportException("getSessionList3", e);
        }
    }

    public ArrayList<Session> getUnsentSessions(){
        ArrayList<Session> result = new ArrayList<>();
        // Empty until a session has been created in this process, even when sessions were
        // restored.
        if(currentSessionIndex != -1) {
            for (Session session : sessions) {
                if (!session.isFinished()) {
                    result.add(session);
                }
            }
        }
        return result;
    }

    public boolean isReady(){
        // True only after init and a successful createSession whose session is still in the list.
        if(!initialized || currentSessionIndex == -1 || getCurrentSession() == null){
            return false;
        }
        return true;
    }

    public Session sendSession(){
        // Returns null and touches nothing when no session has the latest index.
        Session latestSession = getLatestSession();
        if(latestSession != null){
            ActionBuffer.getInstance().prepareWriter(latestSession);
            return latestSession;
        }
        return null;
    }

}
