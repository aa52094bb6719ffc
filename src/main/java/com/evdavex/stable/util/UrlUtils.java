/*
 * Tests on URLs.
 */
package com.evdavex.stable.util;

import android.webkit.URLUtil;

import java.util.regex.Pattern;

public class UrlUtils {

    private static final Pattern FULL_SCREEN = Pattern.compile("[^#]*\\?([^#]*&)?fullscreen=true(&.*|#.*)?");

    // A page is shown full screen when its query holds fullscreen=true.
    public static boolean isFullScreenUrl(String url) {
        return url != null && FULL_SCREEN.matcher(url).matches();
    }

    public static boolean isUrl(String text) {
        return URLUtil.isValidUrl(text);
    }
}
