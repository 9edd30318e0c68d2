/*
 * Models one displayed screen, given by an activity name, an optional tag, a screen type and a
 * fullscreen flag. Its identity is a key from AppUtils.buildPageKey, which equals and hashCode
 * compare. It tracks the screen's root view, attached from an activity context or a dialog, with a
 * global layout listener re-registered on it. It also keeps sizes, a parent screen, the objects
 * found on it and a screenshot file. captureScreenShot schedules a delayed capture of the root
 * view's drawing cache, saves it as a JPEG and dispatches the screen through DravezaSdk.
 * shouldRefresh and updateCheckedFrame compare against the current session index, so a screen is
 * checked once per index.
 */
package io.draveza.service.main.message;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.helper.ScreenManager;
import io.draveza.service.main.payload.FlowItem;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ErrorReporter;
import io.draveza.service.main.support.ScreenshotCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ScreenModel implements FlowItem {
    /**
     * Set only by the full constructor; equals and hashCode both read it.
     */
    String screenId;
    String activityName;
    String tag;
    int screenType;
    Size screenSize;
    Size contentSize;
    /**
     * Given at construction and set to 1 by setDialog; ScreenModelAdapter writes it as t.
     */
    int displayState;
    private ViewGroup rootView;
    private ScreenModel parent;
    private Dialog dialog;
    /**
     * An empty map from the full constructor; null when the no-argument constructor is used.
     */
    private HashMap<String, ActionObjectInfo> objects;
    private boolean fullscreen = false;
    /**
     * -1 until updateCheckedFrame runs; shouldRefresh treats -1 as never checked.
     */
    private int lastCheckedFrame = -1;
    private long lastSeenTime;
    private File screenshotFile;

    public ScreenModel() {

    }

    /**
     * screenSize starts at 0 by 0 and contentSize stays null until setContentSize runs, so
     * ScreenModelAdapter omits b for a fresh screen.
     */
    public ScreenModel(int state, String activityName, String tag, int screenType, boolean fullscreen) {
        this.displayState = state;
        this.activityName = activityName;
        this.tag = tag;
        this.screenId = AppUtils.buildPageKey(activityName, tag, screenType, fullscreen);
        this.screenType = screenType;
        this.objects = new HashMap<>();
        this.screenSize = new Size(0, 0);
        this.fullscreen = fullscreen;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public String getScreenId() {
        return this.screenId;
    }

    /**
     * Example: activity Main with tag list gives Main::list. A null or empty tag gives just Main.
     */
    public String getUniqueKey() {
        if (TextUtils.isEmpty(tag)) {
            return activityName;
        } else {
            return activityName + "::" + tag;
        }
    }

    public Size getScreenSize() {
        return screenSize;
    }

    /**
     * Changes the existing Size in place, so screenSize must already exist, as the full
     * constructor ensures.
     */
    public void setScreenSize(int width, int height) {
        this.screenSize.setWidth(width);
        this.screenSize.setHeight(height);
    }

    /**
     * Reads the live root view size; without an attached root view, the previous values stay.
     */
    public void updateScreenSize() {
        if (rootView != null) {
            this.screenSize.setWidth(rootView.getWidth());
            this.screenSize.setHeight(rootView.getHeight());
        }
    }

    public Size getContentSize() {
        return contentSize;
    }

    /**
     * Creates contentSize on first use and changes the same instance afterwards.
     */
    public void setContentSize(int width, int height) {
        if (this.contentSize == null) {
            this.contentSize = new Size(width, height);
        } else {
            this.contentSize.setWidth(width);
            this.contentSize.setHeight(height);
        }
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    public void attachToDialog(Dialog dialog, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.rootView = ScreenshotCapture.findDialogRoot(dialog);
        registerLayoutListener(listener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private void registerLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (rootView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            } else {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    public void attachToContext(Context context, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.rootView = ScreenshotCapture.findActivityRoot(context);
        registerLayoutListener(listener);
    }

    public int getState() {
        return displayState;
    }

    public ScreenModel getParent() {
        return parent;
    }

    public void setParent(ScreenModel parent) {
        this.parent = parent;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Attaching a dialog also changes the display state to 1, which ScreenModelAdapter then writes
     * as t.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
        this.displayState = 1;
    }

    /**
     * Unlike the version in ActionObjectInfo, the bitmap is written at full size with JPEG quality
     * 20 and then recycled here, so the caller must not use it afterwards.
     */
    public void saveScreenShot(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                File screenshotDir = ScreenManager.getInstance().getScreenshotDir();
                String name = AppUtils.generateId();
                this.screenshotFile = new File(screenshotDir, name + ".JPG");
                OutputStream fOut = new FileOutputStream(this.screenshotFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fOut);
                fOut.close();
                bitmap.recycle();
            }
        } catch (Exception e) {
            ErrorReporter.reportException("screen-setScreenShot", e);
        }
    }

    public File getScreenshotFile() {
        return screenshotFile;
    }

    public void deleteScreenShot() {
        if (this.screenshotFile != null && this.screenshotFile.exists()) {
            this.screenshotFile.delete();
        }
    }

    public String getActivityName() {
        return activityName;
    }

    public String getTag() {
        return tag;
    }

    public int getScreenType() {
        return screenType;
    }

    public HashMap<String, ActionObjectInfo> getObjects() {
        return objects;
    }

    /**
     * Example: checked at index 4, a current index of 4 or lower returns false, and index 5
     * returns true again. This reads the helper package's SessionManager, not the one used for
     * action time.
     */
    public boolean shouldRefresh() {
        if ( this.lastCheckedFrame != -1 && this.lastCheckedFrame >= io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession().getIndex()) {
            return false;
        }
        return true;
    }

    public void updateCheckedFrame() {
        this.lastCheckedFrame = io.draveza.service.main.helper.SessionManager.getInstance().getCurrentSession().getIndex();
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    /**
     * Stores the current action time and returns it, so callers get the same value that
     * getLastSeenTime reports afterwards.
     */
    public long refreshLastSeenTime() {
        lastSeenTime = SessionManager.getInstance().getActionTime();
        return lastSeenTime;
    }

    /**
     * Carries over identity fields, display state and screen size only. Root view, parent, dialog,
     * content size, screenshot and check index are not copied, and the copy starts with an empty
     * objects map.
     */
    public ScreenModel copy() {
        ScreenModel copiedItem = new ScreenModel(displayState, this.activityName, this.tag, this.screenType, this.fullscreen);
        copiedItem.setScreenSize(this.screenSize.getWidth(), this.screenSize.getHeight());
        return copiedItem;
    }

    /**
     * Does nothing unless SessionManager reports a phone aspect ratio and a root view is attached.
     * The screen name is read now and compared again when the capture runs one second later, so a
     * capture is dropped if another screen became current meanwhile.
     */
    public void captureScreenShot() {
        try {
            if (SessionManager.getInstance().hasPhoneAspectRatio()) {
                final String currentActivityName = ScreenManager.getInstance().getCurrentScreenName();
                if (this.rootView != null) {
                    this.rootView.postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      try {
                                                          // The drawing cache bitmap belongs to the view.
                                                          // createBitmap copies it before the cache is
                                                          // disabled, because disabling the cache frees the
                                                          // original.
                                                          rootView.setDrawingCacheEnabled(true);
                                                          Bitmap bitmap = rootView.getDrawingCache();
                                                          if (bitmap != null) {
                                                              Bitmap tempBitmap = Bitmap.createBitmap(bitmap);
                                                              rootView.setDrawingCacheEnabled(false);
                                                              // only keep the capture if the screen has not changed meanwhile
                                                              if (tempBitmap != null && ScreenManager.getInstance().getCurrentScreenName().equals(currentActivityName)) {
                                                                  // saveScreenShot recycles tempBitmap itself, and a
                                                                  // second recycle on an already recycled bitmap does
                                                                  // nothing. Dispatching after the save means
                                                                  // getScreenshotFile already names the new file when
                                                                  // dispatchEvent runs.
                                                                  saveScreenShot(tempBitmap);
                                                                  DravezaSdk.getInstance().dispatchEvent(125, ScreenModel.this);
                                                                  tempBitmap.recycle();
                                                                  SessionManager.getInstance().logEvent(SessionManager.screenCaptureType, currentActivityName);
                                                              }
                                                          }
                                                      } catch (OutOfMemoryError oom) {
                                                          // OutOfMemoryError is an Error, not an Exception, so
                                                          // it is caught separately and wrapped in an
                                                          // Exception to be reported.
                                                          ErrorReporter.reportException("getScreenShot1", new Exception(oom.getMessage()));
                                                      } catch (NullPointerException npe) {
                                                          ErrorReporter.reportException("getScreenShot2", npe);
                                                      }
                                                  }
                                              },
                            1000);
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getScreenShot0", e);
        }
    }

    /**
     * Two screens are equal when their screen ids match, whatever their size, state or root view.
     * hashCode uses the same id, so both agree inside hash collections.
     */
    @Override
    public boolean equals(Object obj) {
        boolean matched = false;
        if (obj instanceof ScreenModel) {
            ScreenModel screenModel = (ScreenModel) obj;
            if (this.getScreenId().equals(screenModel.getScreenId()))
                matched = true;
        }
        return matched;
    }

    @Override
    public int hashCode() {
        return getScreenId().hashCode();
    }
}
