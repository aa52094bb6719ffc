/*
 * The app's one window: hosts its frames, shows the page's progress as a thin bar along the top,
 * and keeps the current URL and title.
 */
package com.evdavex.stable.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evdavex.stable.app.AppInfo;
import com.evdavex.stable.config.FrameConfig;
import com.evdavex.stable.event.Event;
import com.evdavex.stable.kit.DisplayUtils;
import com.evdavex.stable.webframe.WebFrame;

public class FrameWindow extends FrameLayout implements FrameHost {

    private final AppInfo appInfo;
    /**
     * A FrameConfig built from null holds an empty JSON object, so this window offers no settings.
     */
    private final FrameConfig config = new FrameConfig(null);
    private final ProgressBar progressBar;
    private String currentUrl;
    private String title;

    public FrameWindow(Context context, AppInfo appInfo) {
        super(context);
        this.appInfo = appInfo;
        // The bar is added in the constructor, before any frame, so it is child 0 and every frame
        // comes after it.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Raised, so the bar is drawn over the frames added after it.
        progressBar.setTranslationZ(1);
        // 3 dp turned to pixels, e.g. 9 px at density 3.0 or 6 px at 2.0.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(3)));
    }

    @Override
    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public void onProgress(WebFrame frame, int percentage) {
        progressBar.setProgress(percentage);
        // At 100 the bar is GONE and takes no space. Any later report below 100, such as a new
        // page starting, shows it again.
        progressBar.setVisibility(percentage < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFrameEvent(String frameName, int type, int progress, String name, String url) {
        // Written only to the log, under the tag FrameWindow.
        Log.i("FrameWindow", frameName + " type " + type + " progress " + progress + " name " + name + " url " + url);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public AppInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public int getIndex() {
        // The window and its frame report the same number.
        return getFrameIndex();
    }

    // The frame's place among the window's children, -1 without one.
    @Override
    public int getFrameIndex() {
        // The first WebFrame child wins. With the progress bar at 0 and the main frame added next,
        // MainActivity's layout gives 1.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof WebFrame) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPageStarted(WebFrame frame, String url, Bitmap favicon, boolean isFullScreen) {
        // Set at page start, so getCurrentUrl names the page still loading, not the last one
        // finished.
        currentUrl = url;
        // A full-screen page hides the status bar.
        setSystemUiVisibility(isFullScreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
    }

    @Override
    public void onPageLoaded(WebFrame frame, String url, boolean isFullScreen) {
        // Until a page has loaded, getTitle keeps the previous page's title, or null before the
        // first load.
        title = frame.getTitle();
    }

    @Override
    public void onFrameRenamed(WebFrame frame, String newName) {
        // The host applies the new name to the frame itself.
        frame.setFrameName(newName);
    }

    // One window, nothing above it: events stay with the frame.
    @Override
    public boolean forwardEvent(Event e) {
        return false;
    }

    @Override
    public boolean handleEvent(Event e) {
        // Returning false means the frame handles every event itself.
        return false;
    }

    @Override
    public void addFrameView(View view, ViewGroup.LayoutParams params, String animId, boolean fixed, boolean top) {
        // The view is appended after the existing children. With top set, bringToFront moves it to
        // the end of the drawing order among views at the same elevation, which stays below the
        // raised progress bar.
        addView(view, params);
        if (top) {
            view.bringToFront();
        }
    }

    @Override
    public void attachView(View view) {
        // No params are given, so FrameLayout's defaults apply, which fill the window in both
        // directions.
        addView(view);
    }

    @Override
    public FrameConfig getConfig() {
        return config;
    }

    @Override
    public View findView(String addr) {
        // addr is compared with each view's tag by equals, searching this window and its
        // descendants. The result is null when nothing matches.
        return findViewWithTag(addr);
    }
}
