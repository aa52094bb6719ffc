/*
 * What the app tells its frames: whether page scripting and the native bridge are on, the suffix of
 * the bridge's JavaScript name, and the widget it starts.
 */
package com.evdavex.stable.app;

import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

public class AppInfo {

    public final boolean featureEnabled;
    private final String suffix;
    private final UZWidgetInfo widgetInfo;

    public AppInfo(boolean featureEnabled, String suffix, UZWidgetInfo widgetInfo) {
        this.featureEnabled = featureEnabled;
        this.suffix = suffix;
        this.widgetInfo = widgetInfo;
    }

    public String getSuffix() {
        return suffix;
    }

    public UZWidgetInfo getWidgetInfo() {
        return widgetInfo;
    }
}
