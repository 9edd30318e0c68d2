/*
 * Sits in front of a window's original Window.Callback, passes every callback on to it and returns
 * its result, while observing a few of them. Key-down events for the menu and back keys are
 * reported through DravezaSdk.dispatchEvent before the key is delivered. Each touch event is fed
 * to a GestureDetector built on GestureListener before the original dispatch. A focus change calls
 * DravezaSdk.sendEvent before the original handler runs. Failures in the key and focus reporting
 * are caught, so the original callback is still reached.
 */
package io.draveza.service.main.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import io.draveza.service.main.DravezaSdk;
import io.draveza.service.main.support.ErrorReporter;

/**
 * activity 스크린에 대한 wrapper class
 */
public class CallbackWrapper implements Window.Callback {

    /**
     * Used only to build the GestureDetector in the constructor.
     */
    private Context context;
    // 원본 Window.Callback
    private Window.Callback wrappedCallback;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private String tag;

    /**
     * Delegates to the two-argument constructor first, so the gesture detector already exists when
     * tag is assigned.
     */
    public CallbackWrapper(Context context, Window.Callback wrappedCallback, String tag) {
        this(context, wrappedCallback);
        this.tag = tag;
    }

    // 스크린 터치 이벤트 를 다루기 위한 객체
    private GestureDetector gestureDetector;

    /**
     * wrappedCallback is called from every override without a null check, so it must be non-null.
     */
    public CallbackWrapper(Context context, Window.Callback wrappedCallback) {
        this.wrappedCallback = wrappedCallback;
        this.context = context;

        // 터치 이벤트 바인딩
        gestureDetector = new GestureDetector(this.context, new GestureListener(this.context));
    }



    /**
     * 키 이벤트 (뒤로가기, 메뉴 버튼)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only ACTION_DOWN is reported, so one press and release of the back key gives a
            // single dispatchEvent call; other keys and actions pass straight through.
            if (event.getAction() ==  KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    // 메뉴버튼
                    case KeyEvent.KEYCODE_MENU:
                        // The second argument tells the menu key (1) apart from the back key (0)
                        // under the same first argument.
                        DravezaSdk.getInstance().dispatchEvent(12, 1);
                        break;
                    // 뒤로가기 버튼
                    case KeyEvent.KEYCODE_BACK:
                        DravezaSdk.getInstance().dispatchEvent(12, 0);
                        break;
                }
            }
        } catch (Exception e) {
            // Whatever the reporting throws, the key is still delivered to the original callback
            // and its result returned. The Throwable branch also catches Error subclasses, which
            // the Exception branch does not.
            return wrappedCallback.dispatchKeyEvent(event);
        } catch (Throwable e) {
            return wrappedCallback.dispatchKeyEvent(event);
        }
        // Normal path: the original callback alone decides whether the key was consumed.
        return wrappedCallback.dispatchKeyEvent(event);
    }

    /**
     * TargetApi only affects lint and adds no runtime version check; the call is simply forwarded.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return wrappedCallback.dispatchKeyShortcutEvent(event);
    }

    /**
     * 터치 이벤트가 ActivityView에 잡힐때 이벤트
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector's return value is ignored, so gesture recognition never consumes a touch;
        // the result comes only from the original callback.
        gestureDetector.onTouchEvent(event);
        return wrappedCallback.dispatchTouchEvent(event);
    }

    public boolean dispatchTrackballEvent(MotionEvent event) {
        return wrappedCallback.dispatchTrackballEvent(event);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return wrappedCallback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return wrappedCallback.dispatchPopulateAccessibilityEvent(event);
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        return wrappedCallback.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return wrappedCallback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return wrappedCallback.onPreparePanel(featureId, v, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return wrappedCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return wrappedCallback.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        wrappedCallback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        wrappedCallback.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The finally block makes the original focus handler run even when sendEvent throws.
        // Exceptions are passed to ErrorReporter, while an Error would still propagate once the
        // finally block has run.
        try {
            // Sent on both gaining and losing focus, because hasFocus is not checked.
            DravezaSdk.getInstance().sendEvent(18);
        } catch (Exception e) {
            ErrorReporter.reportException("onWindowFocusChanged", e);
        }finally{
            wrappedCallback.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        wrappedCallback.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        wrappedCallback.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        wrappedCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return wrappedCallback.onSearchRequested();
    }

    /**
     * As with the other TargetApi methods here, there is no runtime check; each call is forwarded
     * unchanged.
     */
    @Nullable
    @Override
    @TargetApi(23)
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return wrappedCallback.onWindowStartingActionMode(callback);
    }

    @Nullable
    @Override
    @TargetApi(23)
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return wrappedCallback.onWindowStartingActionMode(callback, type);
    }

    @Override
    @TargetApi(23)
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return wrappedCallback.onSearchRequested(searchEvent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActionModeStarted(ActionMode mode) {
        wrappedCallback.onActionModeStarted(mode);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActionModeFinished(ActionMode mode) {
        wrappedCallback.onActionModeFinished(mode);
    }


}
