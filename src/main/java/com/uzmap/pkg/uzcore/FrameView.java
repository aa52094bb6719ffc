/*
 * What a window, a module or the page's bridge may ask of a frame that hosts one page.
 */
package com.uzmap.pkg.uzcore;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.app.AppInfo;
import com.evdavex.stable.config.FrameConfig;
import com.evdavex.stable.event.Event;
import com.evdavex.stable.event.EventResult;
import com.evdavex.stable.frame.FrameHost;
import com.evdavex.stable.frame.FrameLoader;
import com.evdavex.stable.kit.EventState;
import com.evdavex.stable.kit.JsBridge;
import com.evdavex.stable.timing.PageTiming;
import com.evdavex.stable.util.LoadParams;
import com.evdavex.stable.webframe.FrameNavigator;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public interface FrameView {

    boolean isSubFrame();
    boolean isMainFrame();
    String getCurrentUrl();
    int getHeightDp();
    void resetLayerType();
    FrameLoader getLoader();
    boolean isPopupFrame();
    boolean isOverlayFrame();
    boolean dispatchTelecontroller(int action);
    boolean isLoading();
    void setSuspended(boolean suspended);
    void setTimingEnabled(boolean state);
    void dispatchAppear();
    boolean scrollPageDown(boolean animate);
    String getFrameName();
    /**
     * MainActivity names its frame "main" through this, and FrameWindow.onFrameRenamed calls it
     * with a new name.
     */
    void setFrameName(String name);
    int getIndex();
    boolean isTimingEnabled();
    PageTiming getTiming();
    boolean isReady();
    /**
     * The host, such as FrameWindow, that receives this frame's page-start, load, progress and
     * rename callbacks.
     */
    FrameHost getHost();
    FrameConfig getConfig();
    FrameConfig getHostConfig();
    void notifyScrollToBottom();
    boolean hasEvents();
    WebViewProvider getWebViewProvider();
    String getName();
    void addChildView(View view, boolean forward);
    void handleEvent(Event e);
    /**
     * MainActivity calls this after naming the frame and before adding it to the window and
     * opening the first URL.
     */
    void initBridge();
    void setAttached(boolean attached);
    void setReady(boolean ready);
    void sendEvent(String id, int code, CharSequence extra);
    /**
     * JsBridge.call invokes this for each page call, on the WebView's bridge thread rather than
     * the main thread. The result's toString returns to the page, and null returns as null.
     */
    Object invokeModule(String module, String method, UZModuleContext jsContext);
    String resolveModule(String name);
    /**
     * Api29Helper calls this with "unresponsive" or "responsive" as the page's render process
     * changes.
     */
    void notifyStatus(String status);
    void updateFrameName(String newName);
    /**
     * A false from FrameHost.forwardEvent, which FrameWindow always returns, means the event stays
     * with this frame.
     */
    void forwardEvent(Event e);
    /**
     * WebViewHelper.dispatchUrlChange calls this with "urlchange" and the extra's JSON text.
     */
    boolean dispatchEvent(String eventName, Object jsonExtra);
    int getWidthDp();
    void addViewWithParams(View view, ViewGroup.LayoutParams params, String animId, boolean fixed, boolean top);
    boolean scrollByDelta(int deltaX, int deltaY);
    boolean scrollToPosition(int x, int y);
    void attachView(View view);
    String getFrameTitle();
    void setFrameTitle(String title);
    /**
     * JsBridgeInstaller.uninstall rebuilds the bridge name from this suffix, so it must match the
     * suffix used at install; suffix "2" gives "bridge2".
     */
    AppInfo getFrameInfo();
    boolean scrollPageUp(boolean animate);
    boolean scrollToTop();
    void setConfig(FrameConfig config);
    FrameNavigator getNavigator();
    int getFrameIndex();
    void setNavigator(FrameNavigator navigator);
    void setLoader(FrameLoader loader);
    /**
     * hasEvents on the returned EventState reports only the active flag from the latest update.
     */
    EventState getEventState();
    void activate(boolean active);
    void startTiming(boolean isFirst);
    void finishTiming(boolean isFirst);
    void onPageLoaded(String url, boolean isFullScreen);
    void dispatchUrlChange(String url, boolean isFullScreen);
    void dispatchDisappear();
    void dispatchLoaderEvent(EventResult result, boolean flag);
    /**
     * TouchHelper answers the same question by checking whether a listener is kept under the
     * type's event name.
     */
    boolean canHandle(FrameEvents.Type type);
    /**
     * The identifier is the name the page sees: "bridge" followed by the app's suffix.
     */
    void addJsBridge(JsBridge bridge, String identifier);
    void removeJsBridge(String identifier);
    View findView(String addr);
    boolean postTask(Runnable runnable, long delay);
    /**
     * MainActivity passes null params for the first load.
     */
    void openUrl(String url, LoadParams params);
    void loadPage(String data, String url, String baseUrl);
    int computeSize(int value);
    void refreshState();
    View getFrameView();
    void setFrameFlags(int flags);
    void resetState();
}
