/*
 * Holds one recording session's metadata together with its on-disk directory, which is named by
 * the session index. The directory holds i.txt (this object, serialized), af.txt (events, written
 * through a LogWriter) and si.txt. create builds a fresh directory and saves the object; load
 * deserializes it, rebuilds the transient writer and the file paths, and derives a restored state.
 * compressEvents gzips the event file to af.gz for getCompressedFile. The class declares no
 * serialVersionUID, so changing its fields can make older i.txt files unreadable, and readSession
 * then returns null.
 */
package io.draveza.service.main.helper;

import android.content.Context;
import android.os.SystemClock;

import io.draveza.service.main.event.TimedValue;
import io.draveza.service.main.key.IDravezaAPI;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ConfigManager;
import io.draveza.service.main.support.ErrorReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class Session implements Serializable {

    private int index;
    private String sessionId;
    private long startTime;
    private long elapsedStart;
    private long createdAt;
    private String appKey;
    private String accountId;
    private String projectId;
    private int networkType = -1;
    private String carrier = "";
    private int sdkCode = -1;
    private String sdkVersion = "";
    /**
     * 0 when created and 1 after resumeAt; readSession maps the stored value to 2, 3 or 4.
     */
    private int state;
    /**
     * Holds what AppUtils.getNetworkType returned at creation; readSession checks it for 2, 3 or
     * 20.
     */
    private int ramClass;
    /**
     * Read only through isClosed; no code in this class sets it.
     */
    private boolean closed = false;
    /**
     * SessionManager overwrites this after create and load: true for a new session, false for a
     * restored session that still has events.
     */
    private boolean finished = false;
    private IDravezaAPI api;

    /**
     * Transient, so it is rebuilt from afFile after deserialization.
     */
    transient LogWriter eventStore;
    private File sessionDir;
    private File infoFile;
    private File afFile;
    private File siFile;

    /**
     * Any existing directory for this index is wiped first, so the index must not belong to a
     * session still in use. The object is saved to i.txt before it is returned, and the method
     * returns null if any step throws.
     */
    public static Session create(Context context, File parentDir, int index){
        Session newSession = null;
        try {
            File sessionDir = new File(parentDir ,String.valueOf(index));
            if(sessionDir.exists()){
                AppUtils.deleteRecursively(sessionDir);
            }
            sessionDir.mkdir();
            newSession = new Session();
            newSession.sessionDir = sessionDir;
            newSession.infoFile = new File(newSession.sessionDir, "i.txt");
            newSession.afFile = new File(sessionDir, "af.txt");
            newSession.siFile = new File(sessionDir, "si.txt");
            newSession.eventStore = new LogWriter(newSession.afFile);
            newSession.index = index;
            newSession.state = 0;
            newSession.startTime = System.currentTimeMillis();
            newSession.elapsedStart = SystemClock.elapsedRealtime();
            newSession.createdAt = System.currentTimeMillis();

            newSession.sessionId = UUID.randomUUID().toString().replace("-", "");
            // The fields below are filled from the main-package SessionManager and stored under
            // these field names as they stand; for example, networkType gets appVersionCode.
            newSession.api = io.draveza.service.main.SessionManager.getInstance().api;
            newSession.networkType = io.draveza.service.main.SessionManager.getInstance().appVersionCode;
            newSession.carrier = io.draveza.service.main.SessionManager.getInstance().appVersionName;
            // Fixed SDK identifiers, not read from anywhere.
            newSession.sdkCode = 1100;
            newSession.sdkVersion = "1.1.0";
            newSession.appKey = io.draveza.service.main.SessionManager.getInstance().locale;
            newSession.projectId = io.draveza.service.main.SessionManager.getInstance().timeZoneId;
            newSession.accountId = io.draveza.service.main.SessionManager.getInstance().timeZoneOffset;
            newSession.ramClass = AppUtils.getNetworkType(context);
            newSession.saveSession();
        }catch (Exception ex){
        }
        return newSession;
    }

    /**
     * Returns null when the directory is missing or i.txt can't be read.
     */
    public static Session load(File parentDir, int index){
        Session session = null;
        try {
            File sessionDir = new File(parentDir, String.valueOf(index));
            if(sessionDir.exists()){
                session = readSession(sessionDir);
            }
        }catch (Exception ex){
        }
        return session;
    }

    private void saveSession(){
        try {
            OutputStream file = new FileOutputStream(infoFile);
            ObjectOutputStream output = new ObjectOutputStream(file);
            output.writeObject(this);
            output.close();
            file.close();
        }catch (Exception e){
            ErrorReporter.reportException("saveSessionData", e);
        }
    }

    /**
     * Saves at once, so a reload sees state 1 and maps it to 2.
     */
    public void resumeAt(long time){
        startTime = time;
        state = 1;
        saveSession();
    }

    /**
     * afFile, siFile and the writer are rebuilt against the directory being read, because the
     * writer is transient. Every failure yields null.
     */
    private static Session readSession(File sessionDir){
        Session session = null;
        FileInputStream fis = null;
        try {
            File dataFile = new File(sessionDir, "i.txt");
            fis = new FileInputStream(dataFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object infoObj = ois.readObject();
            if(infoObj instanceof Session) {
                session = (Session)infoObj;
                session.afFile = new File(sessionDir, "af.txt");
                session.eventStore = new LogWriter(session.afFile);
                session.siFile = new File(sessionDir, "si.txt");

                ois.close();
                // Derive the state of a session restored from disk
                if(session.state == 1){
                    session.state = 2;
                }else if(session.state == 0 && (session.ramClass == 2 || session.ramClass == 3 || session.ramClass == 20)){
                    session.state = 4;
                }else{
                    session.state = 3;
                }
            }
            fis.close();
            ois.close();
        }catch (ClassNotFoundException e){
        }catch (Exception e){
        }finally {
            try {
                if(fis != null)
                    fis.close();
            }catch (Exception ex){}
        }
        return session;
    }

    public TimedValue getRecorder(){
        return ConfigManager.getInstance().getTimedValue();
    }

    /**
     * Streams af.txt into af.gz in 4 KB chunks, and finish writes the gzip trailer. An empty or
     * missing event file leaves no af.gz. Errors are reported, and both streams are closed in
     * finally.
     */
    public void compressEvents(){
        FileInputStream uncompress = null;
        GZIPOutputStream compress = null;
        try {
            File eventFile = getEventStore().getFile();
            if(eventFile != null && eventFile.length() > 0) {
                File compressFile = new File(sessionDir, "af.gz");
                uncompress = new FileInputStream(eventFile);
                compress = new GZIPOutputStream(new FileOutputStream(compressFile));
                byte[] buffer = new byte[4096];
                int length;
                while ((length = uncompress.read(buffer)) != -1) {
                    compress.write(buffer, 0, length);
                }
                uncompress.close();
                compress.finish();
            }
        }catch (Exception ex){
            ErrorReporter.reportException("createGzipFile", ex);
        }finally {
            try {
                if(uncompress != null)
                    uncompress.close();
                if(compress != null)
                    compress.close();
            }catch (Exception ex){}
        }
    }

    public boolean hasCompressed(){
        File file = new File(sessionDir, "af.gz");
        return file.exists();
    }

    /**
     * An existing af.gz is returned without recompressing, so events added after the first
     * compression are not in it. Otherwise compression runs first, and the returned File may not
     * exist when there were no events.
     */
    public File getCompressedFile(){
        try {
            File file = new File(sessionDir, "af.gz");
            if(file.exists())
                return file;
            else
                compressEvents();
            return new File(sessionDir,"af.gz");
        }catch (Exception ex){
            return null;
        }
    }

    public File getSessionDir() {
        return sessionDir;
    }

    public int getIndex() {
        return index;
    }

    public LogWriter getEventStore() {
        return eventStore;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getState() {
        return state;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getProjectId() {
        return projectId;
    }

    public IDravezaAPI getApi() {
        return api;
    }

    public long getElapsedStart() {
        return elapsedStart;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getCarrier() {
        return carrier;
    }

    public int getSdkCode() {
        return sdkCode;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getRamClass() {
        return ramClass;
    }

    public File getSiFile() {
        return siFile;
    }

}
