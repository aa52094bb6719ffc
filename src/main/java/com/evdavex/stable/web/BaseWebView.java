/*
 * The WebView under every frame: it sets the clients that report the page's start, progress and
 * finish, keeps the load state, and leaves keys, focus, geolocation and the page callbacks to the
 * frame.
 */
package com.evdavex.stable.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavex.stable.core.ViewTracker;
import com.evdavex.stable.kit.DisplayUtils;
import com.evdavex.stable.util.LoadParams;
import com.evdavex.stable.util.UrlUtils;

import java.util.Collections;

public abstract class BaseWebView extends WebView {

    /**
     * No change URL and an empty header map, for loads that need neither.
     */
    public static final LoadParams DEFAULT_PARAMS = new LoadParams(null, Collections.emptyMap());

    /**
     * 0 none, 1 started, 2 progress, 3 finished, 4 paused, 5 destroyed.
     */
    private int loadState;

    /**
     * @param main whether this is the main frame; other frames get a transparent background
     */
    public BaseWebView(Context context, boolean main) {
        super(context);
        if (!main) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        // Added to ViewTracker's list as soon as it is built.
        ViewTracker.add(this);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each callback overwrites the state: 1 on start, 2 on every progress report, 3 on
                // finish. Only the latest callback decides what getLoadState returns.
                loadState = 1;
                // The flag comes from the URL's query. For example,
                // page.html?a=1&fullscreen=true#top gives true, while page.html#?fullscreen=true
                // gives false because the "?" sits after the "#".
                BaseWebView.this.onPageStarted(url, favicon, UrlUtils.isFullScreenUrl(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the state changes here. The subclass hears of starts and progress, not of
                // the finish.
                loadState = 3;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadState = 2;
                onProgress(newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The prompt is answered at once with the subclass's decision. The false argument
                // keeps the answer from being remembered for later requests from the origin.
                callback.invoke(origin, handleGeolocation(origin, null, null, null, 0), false);
            }
        });
    }

    public abstract void onProgress(int percentage);

    public abstract void onPageStarted(String url, Bitmap favicon, boolean isFullScreen);

    protected abstract boolean handleKeyEvent(KeyEvent event);

    protected abstract void onFocusChanged(View view, boolean hasFocus);

    // Whether the page may read the location.
    protected abstract boolean handleGeolocation(String url, String id, String referrer, String locale, long length);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The subclass sees every key first. True from it ends the key there, before the WebView's
        // own handling.
        return handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs after the WebView's own focus handling, with this view passed as the one whose
        // focus changed.
        onFocusChanged(this, focused);
    }

    public int getLoadState() {
        return loadState;
    }

    public boolean isDestroyed() {
        return loadState == 5;
    }

    @Override
    public void destroy() {
        // The state is set before the WebView is torn down, so isDestroyed is already true while
        // the teardown runs.
        loadState = 5;
        super.destroy();
    }

    public void pause() {
        // The state becomes 4 only after the WebView's onPause; any later client callback
        // overwrites it.
        onPause();
        loadState = 4;
    }

    /**
     * The callback receives the script's result as JSON text.
     */
    public void evaluateScript(String script, ValueCallback callback) {
        evaluateJavascript(script, callback);
    }

    public void loadUrl(String url, LoadParams params) {
        // Only the headers from params reach the WebView, so params must not be null.
        loadUrl(url, params.getHeaders());
    }

    public void loadContent(String data, String url, String baseUrl) {
        // loadDataWithBaseURL takes its arguments in a different order. The data is sent as
        // text/html in UTF-8, baseUrl resolves relative links, and url is recorded as the history
        // entry.
        loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", url);
    }

    public int getScaledSize(int value) {
        // dp to pixels at the system density, e.g. 10 becomes 30 at density 3.0.
        return DisplayUtils.toPx(value);
    }

    // Stops the page and drops both clients, so no callback reaches a released frame.
    public void releaseResources() {
        stopLoading();
        setWebViewClient(null);
        setWebChromeClient(null);
    }
}
