/*
 * The window that hosts a frame: it is told of the frame's page lifecycle and holds what the frame
 * asks of it.
 */
package com.evdavex.stable.frame;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.app.AppInfo;
import com.evdavex.stable.config.FrameConfig;
import com.evdavex.stable.event.Event;
import com.evdavex.stable.webframe.WebFrame;

public interface FrameHost {

    String getCurrentUrl();

    void onProgress(WebFrame frame, int percentage);

    /**
     * @param type 0 page started, 1 progress, 2 page loaded, 3 renamed, 4 status
     */
    void onFrameEvent(String frameName, int type, int progress, String name, String url);

    String getTitle();

    AppInfo getAppInfo();

    int getIndex();

    int getFrameIndex();

    void onPageStarted(WebFrame frame, String url, Bitmap favicon, boolean isFullScreen);

    void onPageLoaded(WebFrame frame, String url, boolean isFullScreen);

    void onFrameRenamed(WebFrame frame, String newName);

    // True when the host passed the event on, false when the frame keeps it.
    boolean forwardEvent(Event e);

    // True when the host handled the event, so the frame does not.
    boolean handleEvent(Event e);

    void addFrameView(View view, ViewGroup.LayoutParams params, String animId, boolean fixed, boolean top);

    void attachView(View view);

    FrameConfig getConfig();

    View findView(String addr);
}
