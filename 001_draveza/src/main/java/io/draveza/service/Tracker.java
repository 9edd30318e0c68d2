/*
 * Collects device, display, package and time-zone facts into the public fields of one lazily
 * created instance. init reads them all from the Context and the system defaults, so until it runs
 * every field except apiKey stays null or zero. Each later call to init overwrites every field,
 * which keeps localTime current to the latest call.
 */
package io.draveza.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, app and time facts that every request carries. apiKey is set by SessionManager; init
 * fills the rest and refreshes the local time on each call.
 */
public class Tracker {

    private static Tracker instance;

    public String apiKey;
    public String locale;
    public String deviceId;
    public String osVersion;
    public String deviceModel;
    public String deviceBrand;
    public String deviceDevice;
    public int deviceWidth;
    public int deviceHeight;
    public String appVersionName;
    public int appVersionCode;
    public String timezoneName;
    public String timezoneOffset;
    public String localTime;

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void init(Context context) {
        locale = Locale.getDefault().toString();
        // The tests seed ANDROID_ID through ExampleRun.playSystem, so the open request carries the
        // known id "example-device".
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        deviceBrand = Build.BRAND;
        deviceDevice = Build.DEVICE;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
        // If the package is not found, the stack trace is printed and the version name and code
        // keep their earlier values, null and 0 on a first call.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName;
            appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        timezoneName = TimeZone.getDefault().getID();
        timezoneOffset = DateUtil.getTimezoneOffset();
        localTime = DateUtil.formatTimestamp(System.currentTimeMillis());
    }
}
