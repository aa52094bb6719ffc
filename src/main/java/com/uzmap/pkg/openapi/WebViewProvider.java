/*
 * Hands a frame's WebView to the modules built for it.
 */
package com.uzmap.pkg.openapi;

import android.webkit.WebView;

public class WebViewProvider {

    private final WebView webView;

    public WebViewProvider(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
