/*
 * App-wide web state, kept once.
 */
package com.evdavex.stable.core;

import android.webkit.CookieManager;

public class CoreManager {

    private static final CoreManager INSTANCE = new CoreManager();

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    // Writes the cookies a released page set to storage.
    public void cleanup() {
        CookieManager.getInstance().flush();
    }
}
