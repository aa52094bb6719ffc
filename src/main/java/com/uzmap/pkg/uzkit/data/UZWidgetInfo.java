/*
 * The widget an app runs: its start page.
 */
package com.uzmap.pkg.uzkit.data;

public class UZWidgetInfo {

    public final String url;

    public UZWidgetInfo(String url) {
        this.url = url;
    }
}
