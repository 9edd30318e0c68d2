/*
 * Captures a throwable together with a snapshot of device state. It records the exception class
 * name, message and escaped stack trace. It checks free and total storage bytes and whether an su
 * file exists in common locations. It copies battery, charging, memory, network and process
 * figures from SessionManager after asking it to collect them. All of this happens in the
 * constructor; the getters only return stored values for CrashReportAdapter. If a step throws, the
 * fields after it keep their defaults.
 */
package io.draveza.service.main.message;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.payload.FlowItem;
import io.draveza.service.main.support.AppUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReport implements FlowItem {
    private String exceptionName;
    private String message;
    private String stackTrace;
    private long timestamp;
    private long totalBytes;
    private long freeBytes;
    private long batteryLevel;
    private boolean charging;
    private long totalMemory;
    private int networkType;
    private int processCount;
    private boolean rooted;
    private long availableMemory;

    public CrashReport() {
    }

    /**
     * collectCrashingInfo is called before the battery, charging, memory, network and process
     * values are copied from SessionManager further down.
     */
    public CrashReport(Throwable throwable) {
        try {
            StringWriter errors = new StringWriter();
            PrintWriter writer = new PrintWriter(errors);
            // printStackTrace writes the full trace, including any causes, into the string buffer;
            // AppUtils.escapeJs then escapes it.
            throwable.printStackTrace(writer);
            writer.close();

            this.exceptionName = throwable.getClass().getSimpleName();
            this.message = throwable.getMessage();
            this.stackTrace = AppUtils.escapeJs(errors.toString());
            // ActionFlowModel's CrashReport constructor uses this value as the entry's time.
            this.timestamp = SessionManager.getInstance().getActionTime();
            SessionManager.getInstance().collectCrashingInfo();
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // StatFs.getFreeBytes and getTotalBytes exist only from API 18. Older devices record
            // -1 for both values.
            if (Build.VERSION.SDK_INT >= 18) {
                this.freeBytes = stat.getFreeBytes();
                this.totalBytes = stat.getTotalBytes();
            } else {
                this.freeBytes = -1;
                this.totalBytes = -1;
            }
            // look for an su binary in the usual locations
            this.rooted = false;
            String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
            String suString = "su";
            // Stops at the first location where the file exists; rooted stays false if none does.
            for (String where : places) {
                if ( new File( where + suString ).exists() ) {
                    rooted = true;
                    break;
                }
            }
            this.batteryLevel = SessionManager.getInstance().batteryLevel;
            this.charging = SessionManager.getInstance().charging;
            this.availableMemory = SessionManager.getInstance().availableMemory;
            this.networkType = SessionManager.getInstance().connectionType;
            this.processCount = SessionManager.getInstance().runningProcessCount;
            this.totalMemory = SessionManager.getInstance().totalMemory;
        } catch (Exception e) {
        }
    }

    public long getBatteryLevel() {
        return batteryLevel;
    }

    public boolean isCharging() {
        return charging;
    }

    public String getMessage() {
        return message;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public long getFreeBytes() {
        return freeBytes;
    }

    public long getAvailableMemory() {
        return availableMemory;
    }

    public boolean isRooted() {
        return rooted;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getProcessCount() {
        return processCount;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
