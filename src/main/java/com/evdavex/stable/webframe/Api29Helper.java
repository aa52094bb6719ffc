/*
 * From API 29: tells a frame when its page's render process stops or starts answering again.
 */
package com.evdavex.stable.webframe;

import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;

class Api29Helper {

    static void attach(final WebFrame frame) {
        // setWebViewRenderProcessClient exists only from API 29, so this class may be reached only
        // on such devices.
        frame.setWebViewRenderProcessClient(new WebViewRenderProcessClient() {
            @Override
            public void onRenderProcessUnresponsive(WebView view, WebViewRenderProcess renderer) {
                // Each change reaches the frame as a status string, one for each direction.
                frame.notifyStatus("unresponsive");
            }

            @Override
            public void onRenderProcessResponsive(WebView view, WebViewRenderProcess renderer) {
                frame.notifyStatus("responsive");
            }
        });
    }

    static void detach(WebFrame frame) {
        // Clearing the client stops status reports to a frame that is being released.
        frame.setWebViewRenderProcessClient(null);
    }
}
