/*
 * Converts between pixels and dp with the system display density.
 */
package com.evdavex.stable.kit;

import android.content.res.Resources;

public class DisplayUtils {

    public static final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int toDp(int px) {
        return Math.round(px / density);
    }

    public static int toPx(int dp) {
        return Math.round(dp * density);
    }
}
