/*
 * Runs tasks on the main thread.
 */
package com.evdavex.stable.thread;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner {

    /**
     * The handler is bound to the main looper, so tasks posted from any thread run on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(Runnable task, long delay) {
        // delay is in milliseconds from the moment of posting.
        handler.postDelayed(task, delay);
    }
}
