/*
 * The web views that are alive: added when one is built, removed when it is released.
 */
package com.evdavex.stable.core;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewTracker {

    private static final List<View> views = new ArrayList<>();

    public static void add(View view) {
        views.add(view);
    }

    public static void remove(View view) {
        views.remove(view);
    }
}
