/*
 * Settings and state changes that a frame applies to its WebView.
 */
package com.evdavex.stable.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdavex.stable.util.JsonParams;
import com.evdavex.stable.webframe.WebFrame;

public class WebViewHelper {

    // JavaScript runs only with the app's feature on; DOM storage always.
    public static void configure(WebView view, boolean enabled) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(enabled);
        settings.setDomStorageEnabled(true);
    }

    public static void setSuspended(WebView view, boolean suspended) {
        if (suspended) {
            // A paused view stays paused until a later call with false resumes it.
            view.onPause();
        } else {
            view.onResume();
        }
    }

    public static void setEventsEnabled(WebView view, boolean enabled) {
        view.setEnabled(enabled);
    }

    public static void activate(WebView view, boolean active) {
        view.requestFocus();
    }

    public static void dispatchUrlChange(WebFrame frame, String url, boolean isFullScreen) {
        // For example, page.html and false give the extra {"url":"page.html","fullScreen":false}.
        // It goes to whatever urlchange listener the frame has.
        JsonParams params = new JsonParams();
        params.put("url", url);
        params.put("fullScreen", isFullScreen);
        frame.dispatchEvent("urlchange", params.build());
    }
}
