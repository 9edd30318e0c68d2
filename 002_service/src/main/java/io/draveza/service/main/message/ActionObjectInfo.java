/*
 * Describes one on-screen object a user acted on: its type, name, page, bounds, list position and
 * a screen name set later. saveScreenShot stores a small, heavily compressed JPEG of the object in
 * ScreenManager's object screenshot directory, uses a generated id as the file name, and records
 * the action time. deleteScreenShot removes that file. Position starts at -1 in the full
 * constructor.
 */
package io.draveza.service.main.message;

import android.graphics.Bitmap;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.helper.ScreenManager;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ActionObjectInfo {
    String objectType;
    String objectName;
    String pageName;
    private String screenName;
    /**
     * Corners in the order {startX, startY, endX, endY}.
     */
    int[] bounds;
    private int position;
    private File screenshotFile;
    private long screenshotTime;
    private boolean sent = false;

    public ActionObjectInfo() {}

    public ActionObjectInfo(String objType, String objName, String pageName, int startX, int startY, int endX, int endY) {
        this.objectType = objType;
        this.objectName = objName;
        this.pageName = pageName;
        this.position = -1;
        this.bounds = new int[] {startX, startY, endX, endY };
    }

    public int getPosition() {
        return position;
    }

    /**
     * A null bitmap does nothing. The caller keeps ownership of the bitmap passed in: only the
     * scaled copy made here is recycled. screenshotFile is assigned before the write, so after a
     * failed write it still names the intended path.
     */
    public void saveScreenShot(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                File screenshotDir = ScreenManager.getInstance().getObjectScreenshotDir();
                String name = AppUtils.generateId();
                this.screenshotFile = new File(screenshotDir, name + ".JPG");
                Bitmap scaledBitmap = AppUtils.scaleBitmap(bitmap, 200);
                OutputStream fOut = new FileOutputStream(this.screenshotFile);
                // JPEG quality runs from 0 to 100, so 5 trades image detail for a very small file.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 5, fOut);
                fOut.close();
                scaledBitmap.recycle();
                // Set only after the file was written and closed, so a failed save leaves the
                // earlier time in place.
                this.screenshotTime = SessionManager.getInstance().getActionTime();
            }
        } catch (Exception e) {
            ErrorReporter.reportException("setObjScreenShot", e);
        }
    }

    public File getScreenshotFile() {
        return screenshotFile;
    }

    /**
     * Removes the file from disk but leaves screenshotFile pointing at the deleted path.
     */
    public void deleteScreenShot() {
        if (this.screenshotFile != null && this.screenshotFile.exists()) {
            this.screenshotFile.delete();
        }
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getPageName() {
        return pageName;
    }

    public int[] getBounds() {
        return bounds;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public long getScreenshotTime() {
        return screenshotTime;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
