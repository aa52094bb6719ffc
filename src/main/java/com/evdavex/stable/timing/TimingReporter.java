/*
 * Reports a page's timing record to the log.
 */
package com.evdavex.stable.timing;

import android.util.Log;

public class TimingReporter {

    public static void report(PageTiming timing) {
        report(timing, "finish");
    }

    public static void report(PageTiming timing, String action) {
        Log.i("PageTiming", action + " " + timing);
    }
}
