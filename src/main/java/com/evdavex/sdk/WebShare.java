/*
 * Resources shared by the web views of this app.
 */
package com.evdavex.sdk;

import android.webkit.WebView;

public class WebShare {

    /**
     * Drops the in-memory resources a loaded page left in the view's cache; disk files stay.
     */
    public static void cleanResLoadeds(WebView view) {
        view.clearCache(false);
    }
}
