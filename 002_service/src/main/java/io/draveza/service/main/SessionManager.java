/*
 * Process-wide singleton holding state shared across the SDK: app and device facts gathered once
 * by fetchInfo, battery, memory and network readings from collectCrashingInfo, session timing,
 * user info, secret views excluded from tracking, excluded activity classes and mode flags. Other
 * classes read and write its public fields directly; for example ActivityExitChecker reads
 * sessionTimeout for its exit delay and Draveza.setSessionEndTime sets it. Some getters fall back
 * to ConfigManager, and most methods send failures to ErrorReporter instead of throwing.
 */
package io.draveza.service.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import io.draveza.service.UserInfo;
import io.draveza.service.main.helper.DebugManager;
import io.draveza.service.main.event.EventRecord;
import io.draveza.service.main.event.TransportPlan;
import io.draveza.service.main.key.IDravezaAPI;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ConfigManager;
import io.draveza.service.main.support.ErrorReporter;
import io.draveza.service.main.support.ViewTreeWalker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SessionManager {


    public static String sessionType = "SESSION";


    public static String autoTrackerType = "AUTO_TRACKER";
    public static String sendSucceededMessage = "Succeeded to send";
    /**
     * logEvent compares messages with this text to hide the debug screen, so changing it changes
     * that behaviour.
     */
    public static String quitLabel = "Quit";
    public static String backgroundLabel = "Background";
    /**
     * Format with one integer argument, e.g. 3 gives Start (3).
     */
    public static String startFormat = "Start (%d)";
    public static String sessionDataSendFormat = "Session data send (%d)";
    public static String sessionOpenedMessage = "Session open succeeded";
    public static String findDrawerLayoutMessage = "Find drawer layout";


    public IDravezaAPI api;
    public DisplayMetrics displayMetrics;

    /**
     * logEvent compares tags with this value to refresh the debug status.
     */
    public static String screenChangeType = "SCREEN_CHANGE"; // 화면 변경에 대한 액션
    public static String objectTouchType = "OBJECT_TOUCH"; // Touch 액션
    public static String screenCaptureType = "SCREEN_CAPTURE";
    public static String screenImgType = "SCREEN_IMG"; // 이미지에 대한 액션
    public static String networkType = "NETWORK"; //네트워크 액젼


    /**
     * -1 (or false) means not yet read; collectCrashingInfo fills these readings.
     */
    public float density = -1;
    public long batteryLevel = -1;
    public boolean charging = false;
    public long availableMemory = -1;
    public long totalMemory = -1;
    public int connectionType = -1;
    public int runningProcessCount = -1;

    public String packageName;
    public String appVersionName;
    public Integer appVersionCode;
    public String osVersion;
    public String locale;
    public String timeZoneId;
    public String timeZoneOffset;
    public String deviceId;
    public String deviceModel;
    public String deviceName;
    public String boardName;
    public int screenWidth;
    public int screenHeight;
    public int dpi;
    public int orientation;

    /**
     * In seconds; 0 means unset, which fetchInfo replaces with 10, while Draveza.setSessionEndTime
     * turns any value below 1 into 10 as well.
     */
    public int sessionTimeout = 0;

    /**
     * Stays null unless the manifest meta-data flag enables collection; becomes an empty string
     * when loadPhoneNumber throws.
     */
    public String phoneNumber;
    public String simCountryCode;



    /**
     * Elapsed-realtime base set by startSession; getSessionElapsedTime and getActionTime measure
     * from it.
     */
    private long sessionStartElapsed; // 세션시작시간
    /**
     * Last value returned by getActionTime, kept so successive action times strictly increase.
     */
    private long actionTimeCounter; // 액션 타임 카운터
    private UserInfo userInfo;
    private File appIconFile;


    /**
     * Set true only when fetchInfo reaches its end without an exception.
     */
    boolean infoFetched = false;

    private TransportPlan transportPlan;
    private boolean manualActivityMode = false;

    /**
     * Views whose area and subtree are left out of tracking; created lazily by addSecretView and
     * compared by identity.
     */
    private List<View> secretViews;// 화면캡처 제외
    private HashSet<Class> excludedActivities;

    private boolean configured = false;

    private boolean debugMode = false;

    /**
     * 0 by default; Draveza.AUTO_TRACKER_DRAWER_LAYOUT is 1.
     */
    private int autoViewTracker = 0;


    private SessionManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final SessionManager INSTANCE = new SessionManager();
    }

    public static SessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }



    public void initialize(Context context) {
        fetchInfo(context);
    }


    /**
     * Cleared by fetchInfo and set by markSending.
     */
    private boolean sending = false;



    /**
     * Reads the number only when the manifest meta-data dravezaWithPhonenumber is true; a missing
     * or false flag or an empty number returns with both fields unchanged.
     */
    public void loadPhoneNumber(Context context) {
        try {

            ApplicationInfo ai;
            Boolean withPhoneNumber = false;
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // If the app declares no meta-data, metaData is null, this line throws, and the catch
            // sets phoneNumber to an empty string.
            withPhoneNumber = (Boolean) ai.metaData.get("dravezaWithPhonenumber");

            if (withPhoneNumber == null || withPhoneNumber == false ) return;

            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = telManager.getLine1Number();

            if (phoneNumber == null || phoneNumber.equals("")) return;

            //polish simCountryCode
            String countryCode = telManager.getSimCountryIso();
            // A two-letter ISO code is upper-cased, e.g. kr becomes KR; null or any other length
            // becomes __.
            if (countryCode == null || countryCode.length() != 2) {
                countryCode = "__";
            } else {
                countryCode = countryCode.toUpperCase();
            }

            // Both fields are written together only after every check has passed.
            this.simCountryCode = countryCode;
            this.phoneNumber = phoneNumber;

        } catch (Exception e) {
//            make empty string
            this.phoneNumber = "";

        }
    }



    /**
     * Fills the app and device fields in one pass; an exception in the outer block skips the
     * remaining steps, leaving infoFetched false and later fields at their defaults.
     */
    private void fetchInfo(Context context) {

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersionName = packageInfo.versionName;
            this.appVersionCode = packageInfo.versionCode;
            this.packageName = context.getPackageName();
            this.osVersion = Build.VERSION.RELEASE;
            this.deviceId = AppUtils.getDeviceId(context);
            this.locale = Locale.getDefault().toString();
            this.deviceModel = Build.BRAND + " " + Build.MODEL;
            this.deviceName = Build.DEVICE;
            this.boardName = Build.BOARD;

            // Goes through getInstance, which returns this same object.
            SessionManager.getInstance().loadPhoneNumber(context);


            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = calendar.getTimeZone();
            this.timeZoneId = timeZone.getID();

            // getRawOffset is in milliseconds and excludes daylight saving time.
            int offset = timeZone.getRawOffset();
            this.timeZoneOffset = AppUtils.formatUtcOffset(offset);

            // Keeps a timeout set before initialization; only the unset 0 becomes 10 seconds.
            if (sessionTimeout == 0) sessionTimeout = 10;

            this.density = context.getResources().getDisplayMetrics().density;
            this.displayMetrics = new DisplayMetrics();
            display.getMetrics(this.displayMetrics);

            // If the size lookup throws or yields null, finally substitutes a zero Point, so
            // screenWidth and screenHeight become 0 and hasPhoneAspectRatio returns false.
            Point realSize = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    realSize = AppUtils.getDisplaySize(display);
                } else {
                    realSize = AppUtils.getDisplaySizeCompat(display);
                }
            } catch (Exception e) {
                ErrorReporter.reportException("fetchInfo", e);
            } finally {
                if (realSize == null) {
                    realSize = new Point();
                }
            }

            this.screenWidth = realSize.x;
            this.screenHeight = realSize.y;

            // Density 1.0 corresponds to 160 dpi, so a density of 2.0 gives 320.
            this.dpi = (int) (this.displayMetrics.density * 160f);
            this.orientation = context.getResources().getConfiguration().orientation; // 1 : Portrait, 2 : Landscape

            this.transportPlan = ConfigManager.getInstance().loadPlan();

            // Re-initialization clears the sending flag.
            sending = false;

            infoFetched = true;
        }catch (Exception e){
            ErrorReporter.reportException("fetchInfo2", e);
        }
    }

    public boolean isSending() {
        return sending;
    }


    public void markSending() {
        sending = true;
    }


    public TransportPlan getTransportPlan() {
        return transportPlan;
    }

    /**
     * Takes a snapshot of battery, memory, network and running-process readings from the SDK
     * context; an exception stops the remaining steps and leaves their fields at earlier values.
     */
    public void collectCrashingInfo() {

        //Collect battery level
        try {
            Context context = DravezaSdk.getInstance().getContext();

            // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
            // registering anything.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer percentage: level 45 of scale 50 gives 45*100/50 = 90; absent extras default
            // to level 0 and scale 100.
            this.batteryLevel = (level * 100 / scale);

            //check battery is charging
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            if (isCharging) {
                this.charging = true;
            } else {
                this.charging = false;
            }


            //Collect memory information
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(memInfo);
            this.availableMemory = memInfo.availMem;
            // MemoryInfo.totalMem exists from API 16; older devices get -1.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                this.totalMemory = memInfo.totalMem;
            } else {
                this.totalMemory = -1;
            }

            //Collect network type
            this.connectionType = AppUtils.getNetworkType(context);

            //Collect running processes
            List processList = am.getRunningAppProcesses();
            // A null process list leaves the previous count, -1 at first.
            if (processList != null) {
                this.runningProcessCount = processList.size();
            }
        } catch (Exception e) {
            ErrorReporter.reportException("getCrashingInfo", e);
        }
    }

    public void saveAppIcon(Bitmap bitmap) {
        try {
            // The cache directory comes from the helper package's SessionManager, a different
            // class from this one.
            appIconFile = new File(io.draveza.service.main.helper.SessionManager.getInstance().getCacheDir(), "AppIcon.JPG");

            OutputStream fOut = new FileOutputStream(appIconFile);

            // PNG is lossless, so the quality argument 20 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 20, fOut);

            fOut.close();

            // recycle frees the bitmap's pixels; the caller must not use the bitmap after this
            // call succeeds.
            bitmap.recycle();
        } catch (Exception e) {
            ErrorReporter.reportException("saveAppIcon", e);
        }
    }

    public File getAppIconFile() {
        return appIconFile;
    }

    public void deleteAppIcon() {
        if (appIconFile != null) {
            appIconFile.delete();
        }
    }

    /**
     * Resetting the counter lets the first getActionTime of the new session start from this base.
     */
    public void startSession(long elapsed) {
        sessionStartElapsed = elapsed;
        actionTimeCounter = 0;
    }

    public long getSessionElapsedTime() {
        return SystemClock.elapsedRealtime() - sessionStartElapsed;
    }


    /**
     * Returns milliseconds since sessionStartElapsed, forced to exceed the previous result: with
     * counter 500 and elapsed 500 it returns 501; with counter 500 and elapsed 620 it returns 620.
     */
    public long getActionTime() {
        long actionTime = actionTimeCounter + 1;

        try {
            actionTime = SystemClock.elapsedRealtime() - sessionStartElapsed;
            if (actionTimeCounter >= actionTime) {
                actionTime = actionTimeCounter + 1;
            }
            actionTimeCounter = actionTime;
        } catch (Exception e) {
            ErrorReporter.reportException("getActionTime", e);
        }
        return actionTime;
    }

    /**
     * Prints only in debug mode; with a key starting dev, a SCREEN_CHANGE tag refreshes the debug
     * screen and a Quit message hides it.
     */
    public void logEvent(String tag, String message) {
        if (debugMode) {
            Log.d("DravezaLog", tag + " => " + message);
            if (isDevApiKey()) {
                if (tag.equals(screenChangeType)) {
                    DebugManager.getInstance().updateDebugStatus();// screen이 바뀐 경우 업데이트
                } else if (message.equals(quitLabel)) {
                    DebugManager.getInstance().hideDebugScreen();
                }
            }
        }
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    /**
     * Normalizes the caller's object in place before keeping and persisting it; a null argument
     * throws inside the try and is reported, leaving the stored info unchanged.
     */
    public void setUserInfo(UserInfo userInfo) {

        try {
            // 음수 나이는 -1로 저장
            if (userInfo.getAge() < 0) {
                userInfo.setAge(-1);
            }

            // gender , 1 : male, 2 : female 외의 값은 -1로 저장
            int gender = userInfo.getGender();
            if (gender < UserInfo.GENDER_MALE || gender > UserInfo.GENDER_FEMALE ) {
                userInfo.setGender(-1);
            }

            this.userInfo = userInfo;

            //Save userinfo
            ConfigManager.getInstance().saveUserInfo(this.userInfo);

        } catch (Exception e) {
            ErrorReporter.reportException("saveUserInfo", e);
        }

    }

    /**
     * Loads the persisted copy on first read; if loadUserInfo gives null, the next call tries
     * again.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = ConfigManager.getInstance().loadUserInfo();
        }
        return userInfo;
    }

    public boolean isDebugEnabled() {
        if (isDevApiKey()) {
            if (isDebugMode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dev keys are recognized only by the case-sensitive dev prefix.
     */
    public boolean isDevApiKey() {
        String key = api.getAPIKey();
        if (key.startsWith("dev")) {
            return true;
        }
        return false;
    }

    /**
     * Adds a view once, compared by identity; both branches end in at most one add, so a second
     * call with the same view changes nothing.
     */
    public void addSecretView(View view) {
        try {
            if (this.secretViews == null) {
                this.secretViews = new ArrayList<View>();
            }

            if (secretViews.isEmpty()) {
                secretViews.add(view);
            } else {
                boolean found = false;
                for (int i = 0; i < this.secretViews.size(); i++) {
                    if (this.secretViews.get(i) == view) found = true;
                    if (found) {
                        break;
                    }
                }

                if (!found) {
                    this.secretViews.add(view);
                }
            }

        } catch (Exception e) {
            ErrorReporter.reportException("addSecretView", e);
        }
    }

    /**
     * 터치이벤트가 화면제외 이벤트인지 확인하는 함수
     *
     * @param ev
     * @return
     */
    public boolean isInSecretSpace(final EventRecord ev) {
        // Checks the touch coordinates against each secret view through AppUtils.isTouchInView;
        // the first hit returns true, and an empty or unset list returns false.
        try {
            if (secretViews == null) return false;
            if (secretViews.isEmpty()) return false;


            for (int i = 0; i < this.secretViews.size(); i++) {
                View secretView = this.secretViews.get(i); // 제외정보가 한개 확인
                if (AppUtils.isTouchInView(ev.getX(), ev.getY(), secretView))
                    // 터치영역이 제외하고자하는데인지 리턴
                    return true;
            }

        } catch (Exception e) {
            ErrorReporter.reportException("isSecretSpace2", e);
        }

        return false;
    }

    /**
     * 터치된 영역이 제외할 area인지 아닌지 확인하는 함수
     *
     * @param touchedView
     * @return
     */
    public boolean isInSecretView(final View touchedView) {
        // names serves only as a found flag: a match adds the id, and the loop condition stops
        // once it is non-empty.
        final ArrayList<String> names = new ArrayList<>();

        try {
            if (secretViews == null) return false;
            if (secretViews.isEmpty()) return false;

            for (int i = 0; i < this.secretViews.size() && names.isEmpty(); i++) {
                View secretView = this.secretViews.get(i); // 제외정보가 한개 확인
                if (secretView == touchedView) {
                    names.add(String.valueOf(touchedView.getId()));
                } else {
                    // For a ViewGroup, the touched view counts when it appears anywhere in the
                    // walked subtree; a plain View that is not the touched one is skipped.
                    if (secretView instanceof ViewGroup) {
                        ViewTreeWalker.create(new ViewTreeWalker.ViewVisitor() {
                            @Override
                            public void visit(View view, int depth) {
                                if (touchedView == view) { // 터치된 객체와 현재 view가 같은지 확인
                                    names.add(String.valueOf(touchedView.getId()));
                                }
                            }
                        }).walk((ViewGroup) secretView, 0);
                    }
                }
            }

            if (names.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            ErrorReporter.reportException("isSecretSpace", e);
        }
        return false;
    }

    /**
     * 세션이 시작되지 않도록 제외할 클래스 추가 LoginActivity 등..
     *
     * @param excludingActivity
     */

    public void setExcludedActivities(Collection<Class<? extends Activity>> excludingActivity) {

        try {

            // A null collection keeps the previous set; a non-null one replaces it entirely
            // instead of merging.
            if (excludingActivity != null) {
                this.excludedActivities = new HashSet<>(excludingActivity.size());
                this.excludedActivities.addAll(excludingActivity);
            }

        } catch (Exception e) {
            ErrorReporter.reportException("setExcludeActivities", e);
        }

    }


    /**
     * 생성된 클래스가 제외할 클래스인지 아닌지 확인 하는 함수
     *
     * @param classInfo
     * @return
     */
    public boolean isExcludedActivity(Class classInfo) {
        try {

            if (this.excludedActivities == null) return false;

            // Exact class match only: a subclass of an excluded activity class is not excluded.
            return this.excludedActivities.contains(classInfo);

        } catch (Exception e) {
            ErrorReporter.reportException("isExceptActivity", e);
        }
        return false;
    }


    public void setManualActivityMode(boolean manualActivityMode) {
        this.manualActivityMode = manualActivityMode;
    }

    public boolean isManualActivityMode() {
        return this.manualActivityMode;
    }


    /**
     * True when width/height lies strictly between 0.5 and 0.625: 1080x1920 gives 0.5625 and
     * returns true, 1080x2160 gives exactly 0.5 and returns false, and landscape ratios above 1
     * also return false.
     */
    public boolean hasPhoneAspectRatio(){
        float aspectRatio = 0F;
        boolean hasPhoneAspectRatio = false;

        if((this.screenWidth > 0) && (this.screenHeight >0)){
            aspectRatio = (float) this.screenWidth / this.screenHeight;
            if(aspectRatio > 0.5F){ // 폭 / 높이
                if(aspectRatio < 0.625F){
                    hasPhoneAspectRatio = true;
                }
            }
        }
        return hasPhoneAspectRatio;
    }

    public void setAutoViewTracker(int mode) {
        autoViewTracker = mode;
    }

    public int getAutoViewTracker() {
        return this.autoViewTracker;
    }

}
