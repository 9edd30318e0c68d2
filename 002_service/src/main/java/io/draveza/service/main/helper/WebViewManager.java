/*
 * Singleton that holds the WebView being tracked, with its EventTracker, last URL and size, and
 * tests whether a touch falls inside that WebView.
 */
package io.draveza.service.main.helper;

import android.webkit.WebView;

import io.draveza.service.main.service.action.EventTracker;
import io.draveza.service.main.support.AppUtils;
import io.draveza.service.main.support.ErrorReporter;

public class WebViewManager {
    private String url;
    private int width;
    private int height;
    private WebView webView;
    private EventTracker tracker;

    private static class InstanceHolder {
        private static final WebViewManager INSTANCE = new WebViewManager();
    }

    public static WebViewManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean init(WebView webView, EventTracker tracker) {
        // Passing the WebView already held returns false and keeps the old tracker. The first
        // WebView, or any other one, replaces both and returns true.
        if (this.webView != null && this.webView == webView) {
            return false;
        }
        this.webView = webView;
        this.tracker = tracker;
        return true;
    }

    public void update(String url) {
        // An equal URL is ignored. While the stored URL is null, any call assigns.
        if (this.url != null && this.url.equals(url)) {
            return;
        }
        this.url = url;
    }

    public void setWebViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns false when no WebView is set, when the point is outside it or when the check throws.
     */
    public boolean checkInPosition(float x, float y) {
        try {
            if (this.webView != null) {
                if (!AppUtils.isTouchInView(x, y, this.webView)) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            ErrorReporter.reportException("checkInPosition", e);
            return false;
        }
    }
}
