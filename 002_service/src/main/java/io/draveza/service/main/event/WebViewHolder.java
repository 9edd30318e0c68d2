/*
 * Keeps an Activity together with a WebView it hosts, both stored as passed and exposed only
 * through getters.
 */
package io.draveza.service.main.event;

import android.app.Activity;
import android.webkit.WebView;

public class WebViewHolder {

    private Activity activity;
    private WebView webView;

    public WebViewHolder(Activity activity, WebView view) {
        this.activity = activity;
        this.webView = view;
    }

    public Activity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }
}
