package io.draveza.service;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import io.draveza.service.main.SessionManager;
import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.key.IDravezaAPI;

import java.util.Collection;

/**
 * Static entry points that only forward to DravezaSdk or to the SessionManager singleton; no
 * state is kept here.
 */
public class Draveza {

    /**
     * Mode value for setAutoViewTracker; SessionManager only stores it.
     */
    public static final int AUTO_TRACKER_DRAWER_LAYOUT = 1;

    public static void activityStart(Activity activity){
        DravezaSdk.initActivity(activity);
    }

    public static void activityStart(Activity activity, String apiKey){
        DravezaSdk.initActivityWithKey(activity, apiKey);
    }

    /**
     * Activity가 활성화 될때 호출
     * @param activity
     * @param dravezaAPI 설정된 API
     */
    public static void activityStart(Activity activity, IDravezaAPI dravezaAPI){
        DravezaSdk.initActivityWithApi(activity, dravezaAPI);
    }

    /**
     * Activity가 비활성화 될때 호출
     * @param activity
     */
    public static void activityStop(Activity activity){
        // Outside manual mode ApplicationHook has already followed this stop.
        if (SessionManager.getInstance().isManualActivityMode()) DravezaSdk.onActivityStop(activity);
    }

    /**
     * Sdk 초기화 및 시작
     * @param application
     */
    public static void start(Application application){
        DravezaSdk.init(application);
    }

    /**
     * Sdk 초기화 및 시작
     * @param application
     * @param appKey 앱 키
     */
    public static void start(Application application, String appKey) {
        DravezaSdk.initWithKey(application, appKey);
    }

    /**
     * Sdk 초기화 및 시작
     * @param application
     * @param dravezaAPI
     */
    public static void start(Application application, IDravezaAPI dravezaAPI){
        DravezaSdk.initWithApi(application, dravezaAPI);
    }

    /**
     * Activity 내부에 있는 화면 트렉킹 및 분석용으로 Activity에 부여하는 이름
     * @param activity
     * @param name
     */
    public static void setScreen(Activity activity, String name) {
        // trackingOnly defaults to false here.
        DravezaSdk.setFragmentTag(activity, name, false);
    }

    /**
     * Activity 내부에 있는 화면 트렉킹 및 분석용으로 Activity에 부여하는 이름
     *
     * @param activity
     * @param name, tracking Only
     */
    public static void setScreen(Activity activity, String name, boolean trackingOnly) {
        DravezaSdk.setFragmentTag(activity, name, trackingOnly);
    }

    /**
     * Dialog에 부여하는 이름
     * @param dialog
     * @param name
     */
    public static void setScreen(Dialog dialog, String name) {
        DravezaSdk.setDialog(dialog, name);
    }

    /**
     * 세션 종료시간 (백그라운드로 이동한지 몇초가 지나면 세션을 종료 할것인가 초단위로)
     * @param sessionEndTime 초단위 입력
     */
    public static void setSessionEndTime(int sessionEndTime) {
        // Zero and negative values become 10 seconds, so the exit checker never sleeps for zero or
        // a negative time. The value is seconds; ActivityExitChecker multiplies it by 1000.
        if (sessionEndTime < 1) {
            Log.e("DravezaLog", "Invalid value for session timeout. Resetting with default value: 10s.");
            sessionEndTime = 10;
        }
        // ActivityExitChecker reads this when an idle check starts, so a change applies from the
        // next time the last activity stops. fetchInfo only sets 10 while this is still 0, so a
        // value set before start is kept.
        SessionManager.getInstance().sessionTimeout = sessionEndTime;
    }

    /**
     * 화면 캡쳐 여부 설정
     * @param isCaptured
     */
    public static void takeScreenshot(boolean isCaptured) {
        DravezaSdk.takeScreenshot(isCaptured);
    }

    /**
     * 현재 화면에 대한 분석을 위한 화면의 특징
     * @param key
     * @param value
     */
    @Deprecated
    public static void setContent(String key, String value) {
        DravezaSdk.setContent(key, value);
    }

    /**
     * 분석을 위한 이벤트 로그 점심메뉴 = 비빔밥
     * @param key
     * @param value
     */
    public static void addEventLog(String key, String value) {
        DravezaSdk.addEventLog(key, value);
    }

    /**
     * ViewPager 분석을 위한 GroupView 설정
     * @param view ViewPager
     */
    public static void setViewPager(ViewPager view){
        // A null titles array is passed through unchanged.
        setViewPager(view, null);
    }

    /**
     * ViewPager 분석을 위한 GroupView 설정
     * @param view ViewPager
     * @param titles ViewPager.PageTitle 명
     */
    public static void setViewPager(ViewPager view, String[] titles){
        DravezaSdk.setViewPager(view, titles);
    }

    /**
     * Activid내부에 있는 화면 트랙킹을 제외시키기 위해 등록하는 용도 중요정보가 있는 탭이 있을 경우
     * @param view
     */
    public static void addSecretView(View view){
        // Views are matched by identity, so adding the same view twice keeps a single entry.
        SessionManager.getInstance().addSecretView(view);
    }

    /**
     * Log를 보기 위한 디버그 모드 Draveza.setDebug(true)
     * @param isDebug
     */
    public static void setDebug(boolean isDebug) {
        // Log output needs only this flag; the debug screen also needs an API key starting with
        // "dev".
        SessionManager.getInstance().setDebugMode(isDebug);
    }


    /**
     * WebView에 자동으로 View Event를 보냄, 필요한 리스너를 추가 하는 함수
     * @param activity webview가 있는 activity
     * @param view webview
     */
    @Deprecated
    public static void setWebView(Activity activity, WebView view) {
        DravezaSdk.setWebView(activity, view);
    }

    /**
     * 사용자 정보 저장 사용자가 로그인하고 나서 저장하면 된다.
     * @param userInfo 성별,아이디,나이
     */
    public static void setUserInfo(UserInfo userInfo) {
        // The given object is changed in place: a negative age and a gender outside 1..2 are set
        // to -1 before it is saved.
        SessionManager.getInstance().setUserInfo(userInfo);
    }


    /**
     * 제외할 activity 추가
     * @param excludingClasses
     */
    public static void setExcludingClasses(Collection<Class<? extends Activity>> excludingClasses) {
        // Replaces the whole excluded set; null is ignored and the previous set stays.
        SessionManager.getInstance().setExcludedActivities(excludingClasses);
    }

    /**
     * Activity의 메소드가 호출되더라도 자동으로 activityStart, activityStop을 수행하지 않는 모드를 적용한다.
     * Activity의 onStart, onStop ...
     * @param manualActivityMode (true : 자동수행하지 않음, false : 자동 수행 함)
     */
    public static void setManualActivityMode(boolean manualActivityMode) {
        SessionManager.getInstance().setManualActivityMode(manualActivityMode);
    }

    @Deprecated
    public static void setAutoViewTracker(int trackerMode) {
        SessionManager.getInstance().setAutoViewTracker(trackerMode);
    }
}
