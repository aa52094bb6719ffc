/*
 * Hosts one page inside a window host (FrameHost) and reports the page's lifecycle back to it.
 * Page start, progress, load, rename and status each go through notifyFrame with a numeric type
 * code. Touch, key, focus, appear and scroll events pass through a TouchHelper and dispatchEvent
 * before any page-level handling. initBridge has to run before module calls or destroy, because it
 * creates the moduleBridge that invokeModule, onPageStarted and release use. When timing is
 * enabled, startTiming and finishTiming bracket the first page with injected scripts, and destroy
 * may defer teardown until the timing collect script answers.
 */
package com.evdavex.stable.webframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.evdavex.sdk.WebShare;
import com.evdavex.stable.app.AppInfo;
import com.evdavex.stable.config.FrameConfig;
import com.evdavex.stable.core.CoreManager;
import com.evdavex.stable.core.ViewTracker;
import com.evdavex.stable.event.Event;
import com.evdavex.stable.event.EventResult;
import com.evdavex.stable.frame.FrameHost;
import com.evdavex.stable.frame.FrameLoader;
import com.evdavex.stable.frame.TouchHelper;
import com.evdavex.stable.kit.DisplayUtils;
import com.evdavex.stable.kit.EventState;
import com.evdavex.stable.kit.JsBridge;
import com.evdavex.stable.script.TimingScript;
import com.evdavex.stable.thread.TaskRunner;
import com.evdavex.stable.timing.PageTiming;
import com.evdavex.stable.timing.TimingReporter;
import com.evdavex.stable.timing.TimingScripts;
import com.evdavex.stable.util.JsonParams;
import com.evdavex.stable.util.LoadParams;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.util.UrlUtils;
import com.evdavex.stable.web.BaseWebView;
import com.evdavex.stable.web.WebViewHelper;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.AppContext;
import com.uzmap.pkg.uzcore.FrameEvents;
import com.uzmap.pkg.uzcore.FrameView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleBridge;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * WebFrame 是承载页面的 WebView，负责加载页面、转发页面事件与加载状态。
 */
public class WebFrame extends BaseWebView implements FrameView, FrameRegistry.Listener {

    /**
     * Display density is read once when the class loads. scrollThreshold is 1.5 dp in pixels: with
     * density 2.0, (int) 3.0 gives 3 px, the smallest downward step that counts as real scrolling
     * in onOverScrolled.
     */
    static private float scale = DisplayUtils.density;
    static private int scrollThreshold = (int) (1.5f * scale);

    /**
     * Sent as the frame identifier to host.onFrameEvent in notifyFrame, and shown by toString.
     */
    private String frameName;

    // 创建时分配 frameType，值为 0 的 frame 为主 frame。
    private int frameType;

    // 标题
    private String title;

    // host 用于管理窗口
    private FrameHost host;

    // 是否被滚动到底部
    @SuppressWarnings("unused")
    private boolean atBottom;

    /**
     * The scrollY seen by the previous non-clamped onOverScrolled call, used to measure how far
     * the page moved since then.
     */
    private int lastScrollY;

    /**
     * Pixel distance from the content bottom at which scroll-to-bottom fires. It stays 0 until a
     * scroll-to-bottom event passes a dp value to setThreshold.
     */
    private int threshold;

    /**
     * Only ever switched on, by addChildView with forward true. While set, onInterceptTouchEvent
     * also feeds events into this view's own onTouchEvent.
     */
    private boolean forwardTouch;
    /**
     * Set when a primary ACTION_DOWN was already handled from onInterceptTouchEvent. The next
     * onTouchEvent then returns true at once, so that down is not processed twice.
     */
    private boolean touchConsumed;

    /**
     * Starts at construction time, so a scroll-to-bottom within 260 ms of creation is suppressed.
     */
    private long lastScrollTime;
    /**
     * Created in initBridge, then released and nulled in release; invokeModule, resolveModule and
     * onPageStarted dereference it.
     */
    private ModuleBridge moduleBridge;
    private FrameNavigator navigator;

    private WebViewProvider webViewProvider;

    private FrameLoader loader;

    private FrameConfig config;

    /**
     * One PageTiming per frame, reused across pages through startPage, mark, pageLoaded and
     * finish.
     */
    private PageTiming timing;

    private boolean attached;

    /**
     * Set when a view-appear event goes through dispatchEvent without the touch helper taking it.
     * handleEvent then replays "viewappear" once and clears the flag.
     */
    private boolean appearPending;
    private boolean ready;
    /**
     * True from onPageStarted and false once onPageLoaded runs; isLoading returns it.
     */
    private boolean loading;

    /**
     * Set when a focus-change event was dispatched; while set, handleEvent replays the current
     * focus state.
     */
    private boolean focusPending;

    /**
     * Holds the pending event: sendEvent stores it as active with id, code and extra, and
     * resetEvents clears it.
     */
    private EventState eventState;

    /**
     * Gates every timing step: start, marks, collection and reporting.
     */
    private boolean timingEnabled;
    /**
     * True between startTiming and finishTiming on the first page. While it is true,
     * evaluateScript records timing marks.
     */
    private boolean timingReady;
    private TouchHelper touchHelper;

    private boolean urlLoaded;

    /**
     * @param frameType frame 类型，0 表示主 frame
     * @param context   创建此 frame 的 context
     * @param host      窗口实现类
     */
    public WebFrame(int frameType, Context context, FrameHost host) {
        // The boolean passed to BaseWebView tells it whether this is the main frame (type 0).
        super(context, frameType == 0);
        lastScrollTime = SystemClock.uptimeMillis();
        this.host = host;
        this.frameType = frameType;
        touchHelper = new TouchHelper(context);
        eventState = new EventState();
        timing = new PageTiming();
    }

    @Override
    public boolean isSubFrame() {
        return frameType != 0;
    }

    @Override
    public boolean isMainFrame() {
        return frameType == 0;
    }

    @Override
    public String getCurrentUrl() {
        // Returns null after destroy instead of asking the host, because release nulls host.
        if (isDestroyed()) return null;
        return host.getCurrentUrl();
    }

    @Override
    public int getHeightDp() {
        // Converts the pixel height to dp with the shared display density.
        return DisplayUtils.toDp(getHeight());
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void resetLayerType() {
        // Only the main frame drops back to no layer; the check skips setLayerType when the type
        // is already NONE.
        if (isMainFrame()) {
            if (getLayerType() != View.LAYER_TYPE_NONE) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    @Override
    public FrameLoader getLoader() {
        return loader;
    }

    @Override
    public boolean isPopupFrame() {
        // Type codes as tested in this class: 0 main, 1 overlay, 3 popup; isSubFrame is true for
        // any non-zero type.
        return frameType == 3;
    }

    @Override
    public boolean isOverlayFrame() {
        return frameType == 1;
    }


    public void resetEvents() {
        // Marks the event state inactive, with no id, code 0 and no extra.
        eventState.update(false, null, 0, null);
    }

    @Override
    public void onProgress(int percentage) {
        host.onProgress(this, percentage);
        // Type 1 in notifyFrame carries progress; the host is told twice, directly and through its
        // frame-event path.
        notifyFrame(1, percentage, null, null);

        // Reaching 100 % counts as page loaded, using the original URL, so onPageLoaded runs from
        // here as well.
        if (100 == percentage){
            String url = getOriginalUrl();
            onPageLoaded(url, UrlUtils.isFullScreenUrl(url));
        }

    }

    @Override
    public boolean dispatchTelecontroller(int action) {
        // Wraps the action as {"keyCode": action} and dispatches "telecontroller". The method
        // returns true whether or not anything handled the event.
        JsonParams params = new JsonParams();
        params.put("keyCode", action);
        dispatchEvent("telecontroller", params.build());
        return true;
    }

    @Override
    public void destroy() {
        // A second destroy call does nothing.
        if (isDestroyed()) return;
        // With timing on, the page is paused and the collect script runs first; release happens
        // inside its callback, not synchronously.
        if (timingEnabled) {
            timing.finish();
            // The host title is read now, while host is still set; the callback falls back to the
            // app name when it is null and the timing has no title yet.
            final String pageTitle = host.getTitle();
            ValueCallback<String> vc = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    timing.put("timing", value);
                    String title = pageTitle;
                    if (title == null) {
                        title = AppContext.from(getContext()).getAppName();
                    }
                    if (timing.getTitle() == null) {
                        timing.setTitle(title);
                    }
                    TimingReporter.report(timing);
                    release();
                }
            };
            pause();
            evaluateJavascript(TimingScript.getCollectScript(), vc);
            // Returning here keeps release from running before the callback does.
            return;
        }
        release();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    // 释放底层资源
    private void release() {
        // Teardown runs in reverse of initBridge: registry, JS bridge, then the API 29 hook.
        FrameRegistry.unregister(this);
        JsBridgeInstaller.uninstall(this);
        if (Build.VERSION.SDK_INT >= 29) {
            Api29Helper.detach(this);
        }
        CoreManager.getInstance().cleanup();
        touchHelper.release();
        // The frame is removed from its parent before the module bridge and host references are
        // dropped.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // moduleBridge must be non-null here, so initBridge must have run on this frame.
        moduleBridge.release();
        moduleBridge = null;
        // After this, host is null. handleEvent, updateFrameName and forwardEvent check for that
        // themselves.
        host = null;
        releaseResources();
        ViewTracker.remove(this);
        // The base WebView is destroyed last, after all host-side cleanup.
        super.destroy();
    }

    @Override
    public void setSuspended(boolean suspended) {
        WebViewHelper.setSuspended(this, suspended);
    }

    @Override
    public void setTimingEnabled(boolean state) {
        timingEnabled = state;
    }

    public UZWidgetInfo getWidgetInfo() {
        if (isDestroyed()) return null;
        // Read from the host's AppInfo; returns null after destroy.
        return host.getAppInfo().getWidgetInfo();
    }

    @Override
    public void dispatchAppear() {
        FrameLoader loader = getLoader();
        if (loader != null) {
            loader.onAppear();
        }
    }

    @Override
    public boolean scrollPageDown(boolean animate) {
        if (isDestroyed()) return false;
        return super.pageDown(animate);
    }

    @Override
    public final String getFrameName() {
        return frameName;
    }

    @Override
    public final void setFrameName(String name) {
        this.frameName = name;
    }

    @Override
    public int getIndex() {
        return host.getIndex();
    }

    public void setEventsEnabled(boolean enabled) {
        WebViewHelper.setEventsEnabled(this, enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Without forwarding, normal interception applies.
        if (!forwardTouch) {
            return super.onInterceptTouchEvent(event);
        }
        // Events the base does not intercept are also sent to onTouchEvent here. getAction is
        // compared unmasked, so only a primary ACTION_DOWN sets touchConsumed.
        boolean intercepted = super.onInterceptTouchEvent(event);
        if (!intercepted) {
            onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchConsumed = true;
            }
        }
        return intercepted;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Scroll-to-bottom detection is active only while the touch helper enables it.
        if (touchHelper.isScrollToBottomEnabled()) {
            // Clamped at a positive scrollY means an overscroll at the bottom edge, so the event
            // is sent immediately.
            atBottom = clampedY && scrollY > 0;
            if (clampedY && scrollY > 0) {
                notifyScrollToBottom();
            } else {
                // 距底部不足 threshold 且滚动距离足够（或恰好到底）时通知
                int webHeight = (int) (getContentHeight() * scale);
                int relativeHeight = webHeight - threshold;
                int current = scrollY + getHeight();
                boolean valid = scrollY - lastScrollY > scrollThreshold;
                // Landing exactly on the bottom counts even with no measurable movement. Upward
                // scrolling gives a negative delta and fires only in that case.
                if (current == webHeight) {
                    valid = true;
                }
                // Updated on every non-clamped call, whether or not a notification fires.
                lastScrollY = scrollY;
                if (current >= relativeHeight && valid) {
                    notifyScrollToBottom();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallows the event already handled from onInterceptTouchEvent and clears the flag for
        // the next one.
        if (touchConsumed) {
            touchConsumed = false;
            return true;
        }
        // A touch down gives this frame input focus before the touch is processed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ensureFocus();
        }
        // While touches are ignored, the helper sees nothing, but the base WebView still handles
        // the event.
        if (touchHelper.isTouchIgnored()) {
            return super.onTouchEvent(event);
        }
        touchHelper.onTouch(event);
        return super.onTouchEvent(event);
    }


    @Override
    public boolean isTimingEnabled() {
        return timingEnabled;
    }

    @Override
    public final PageTiming getTiming() {
        return timing;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public FrameHost getHost() {
        return host;
    }

    @Override
    public String toString() {
        return "frame[" + frameName + "]" + "@" + Integer.toHexString(hashCode());
    }

    @Override
    public FrameConfig getConfig() {
        // Without a stored config, a fresh FrameConfig(null) is returned on each call, so changes
        // made to it are not kept.
        if (isDestroyed()) return null;
        if (config != null) {
            return config;
        }
        return new FrameConfig(null);
    }

    @Override
    public FrameConfig getHostConfig() {
        if (isDestroyed()) {
            return null;
        }
        return host.getConfig();
    }

    /**
     * 通知滑动到底部事件，限制最短通知间隔
     */
    @Override
    public void notifyScrollToBottom() {
        if (!touchHelper.isScrollToBottomEnabled()) {
            return;
        }
        // The gap is measured from the previous call even when that call did not dispatch. Calls
        // every 100 ms never fire; only a pause of more than 260 ms before a call lets
        // "scrolltobottom" through.
        long now = SystemClock.uptimeMillis();
        long gap = now - lastScrollTime;
        lastScrollTime = now;
        if (gap > 260) {
            dispatchEvent("scrolltobottom", null);
        }
    }

    @Override
    public boolean hasEvents() {
        return eventState.hasEvents();
    }

    @Override
    public WebViewProvider getWebViewProvider() {
        // Created lazily on first request, then reused.
        if (webViewProvider == null) {
            webViewProvider = new WebViewProvider(this);
        }
        return webViewProvider;
    }

    @Override
    public String getName() {
        return getFrameName();
    }

    @Override
    public void addChildView(View view, boolean forward) {
        // The child is added to this view; forwardTouch is never turned back off here.
        addView(view);
        if (forward) {
            forwardTouch = forward;
        }
    }

    @Override
    public void handleEvent(Event e) {
        // Ignored once the host is gone or the event is already consumed; the host gets first
        // chance and stops further handling by returning true.
        if (host == null || e.isConsumed()) {
            return;
        }
        if (host.handleEvent(e)) {
            return;
        }
        touchHelper.handleEvent(e);
        String type = e.type;
        // A pending appear is replayed only while getLoadState() is at most 4, and only once.
        if (FrameEvents.isViewAppear(type)) {
            if (appearPending && getLoadState() <= 4) {
                dispatchEvent("viewappear", null);
                appearPending = false;
            }
            return;
        }
        if (FrameEvents.isFocusChange(type)) {
            // Focus is replayed with the current isFocused() value while the load state is at most
            // 3.
            if (focusPending && getLoadState() <= 3) {
                onFocusChanged(this, isFocused());
            }
            return;
        }
        if (FrameEvents.isScrollToBottom(type)) {
            // The "threshold" value is in dp and is converted to pixels for onOverScrolled.
            setThreshold(e.getInt("threshold"));
            return;
        }
    }

    @Override
    public void initBridge() {
        // getFrameInfo reads from host, so the frame must not be destroyed when this runs.
        AppInfo frameInfo = getFrameInfo();
        boolean hasFeature = frameInfo.featureEnabled;
        String suffix = frameInfo.getSuffix();
        // The WebView is configured, registered, given its JS bridge and API 29 hook, and only
        // then gets its module bridge with the same feature flag and suffix.
        WebViewHelper.configure(this, hasFeature);
        FrameRegistry.register(this);
        JsBridgeInstaller.install(this, hasFeature, suffix);
        if (Build.VERSION.SDK_INT >= 29) {
            Api29Helper.attach(this);
        }
        moduleBridge = new ModuleBridge(this);
        moduleBridge.init(hasFeature, suffix);
    }

    @Override
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void sendEvent(String id, int code, CharSequence extra) {
        eventState.update(true, id, code, extra);
    }

    @Override
    public Object invokeModule(String module, String method, UZModuleContext jsContext) {
        // Both module calls go to the bridge created in initBridge.
        return moduleBridge.invoke(module, method, jsContext);
    }

    @Override
    public String resolveModule(String name) {
        return moduleBridge.resolve(name);
    }


    @Override
    public void notifyStatus(String status) {
        // Type 4 carries the status string in the url argument.
        notifyFrame(4, 0, null, status);
    }


    private void setThreshold(int dp) {
        threshold = DisplayUtils.toPx(dp);
    }


    @Override
    public void updateFrameName(String newName) {
        // A local copy of host, so a null host after release ends the call early.
        FrameHost currentHost = host;
        if (currentHost == null) {
            return;
        }
        // frameName itself is not changed here, so onFrameEvent receives the current name, with
        // the new one passed as name.
        currentHost.onFrameRenamed(this, newName);
        notifyFrame(3, -1, newName, null);
    }


    /**
     * Type codes used by callers: 0 page started, 1 progress, 2 page loaded, 3 renamed, 4 status.
     * Calls after destroy are dropped.
     */
    public void notifyFrame(int type, int progress, String name, String url) {
        if (isDestroyed()) {
            return;
        }
        host.onFrameEvent(getFrameName(), type, progress, name, url);
    }

    @Override
    public void forwardEvent(Event e) {
        FrameHost hostRef = host;
        // When the host does not forward the event, the touch helper is told its type instead.
        if (hostRef != null && !hostRef.forwardEvent(e)) {
            touchHelper.onEventForwarded(e.type);
        }
    }

    /**
     * 处理事件，返回 false 时表示不需要框架层处理。
     *
     * @param eventName 事件名称
     * @param jsonExtra 事件参数
     * @return 是否已被处理
     */
    @Override
    public boolean dispatchEvent(String eventName, Object jsonExtra) {
        // The touch helper gets the first chance; if it handles the event, no pending flags are
        // set.
        if (touchHelper.dispatch(eventName, jsonExtra)) {
            return true;
        }
        // Appear and focus events are remembered so handleEvent can replay them later; false tells
        // the caller the framework did not handle them.
        if (FrameEvents.isViewAppear(eventName)) {
            appearPending = true;
        }
        if (FrameEvents.isFocusChange(eventName)) {
            focusPending = true;
        }
        return false;
    }


    @Override
    public int getWidthDp() {
        return DisplayUtils.toDp(getWidth());
    }

    @Override
    public void addViewWithParams(View view, ViewGroup.LayoutParams params, String animId, boolean fixed, boolean top) {
        if (isDestroyed()) {
            return;
        }
        host.addFrameView(view, params, animId, fixed, top);
    }

    @Override
    public boolean scrollByDelta(int deltaX, int deltaY) {
        if (isDestroyed()) {
            return false;
        }
        // invalidate forces a redraw after the programmatic scroll; the result is false only after
        // destroy.
        super.scrollBy(deltaX, deltaY);
        invalidate();
        return true;
    }

    @Override
    public boolean scrollToPosition(int x, int y) {
        if (isDestroyed()) {
            return false;
        }
        super.scrollTo(x, y);
        invalidate();
        return true;
    }

    @Override
    public void attachView(View view) {
        if (isDestroyed()) {
            return;
        }
        host.attachView(view);
    }

    @Override
    public String getFrameTitle() {
        if (isDestroyed()) {
            return "";
        }
        // Never returns null: an unset title or a destroyed frame gives "".
        if (title != null) {
            return title;
        }
        return "";
    }

    @Override
    public void setFrameTitle(String title) {
        this.title = title;
    }

    @Override
    public AppInfo getFrameInfo() {
        if (isDestroyed()) {
            return null;
        }
        return host.getAppInfo();
    }

    @Override
    public boolean scrollPageUp(boolean animate) {
        if (isDestroyed()) {
            return false;
        }
        return super.pageUp(animate);
    }

    @Override
    public boolean scrollToTop() {
        // pageUp(true) asks the WebView to jump to the top of the page rather than one page up.
        pageUp(true);
        return true;
    }

    @Override
    public void setConfig(final FrameConfig config) {
        this.config = config;
    }

    @Override
    public FrameNavigator getNavigator() {
        return navigator;
    }

    @Override
    public int getFrameIndex() {
        return host.getFrameIndex();
    }

    @Override
    public void setNavigator(FrameNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void setLoader(FrameLoader loader) {
        this.loader = loader;
    }

    @Override
    protected boolean handleKeyEvent(KeyEvent event) {
        FrameEvents.Type type = FrameEvents.Type.PRESS;
        // Key events are dispatched only when the touch helper allows PRESS events.
        if (!canHandle(type)) {
            return false;
        }
        int code = event.getKeyCode();
        // A key code of 0 falls back to the hardware scan code.
        if (code == 0) {
            code = event.getScanCode();
        }
        JsonParams params = new JsonParams();
        params.put("keyCode", code);
        // Only ACTION_DOWN is reported as "down"; every other action, ACTION_MULTIPLE included, is
        // reported as "up".
        params.put("action", event.getAction() == KeyEvent.ACTION_DOWN ? "down" : "up");
        return dispatchEvent(type.eventName, params.build());
    }

    @Override
    public EventState getEventState() {
        return eventState;
    }

    @Override
    public void activate(boolean active) {
        // Only activation is passed on; a false argument does nothing.
        if (!active) {
            return;
        }
        WebViewHelper.activate(this, active);
    }

    @Override
    public void startTiming(boolean isFirst) {
        // Timing covers only the first page, and starts once until finishTiming clears
        // timingReady.
        if (!timingEnabled || !isFirst) {
            return;
        }
        if (timingReady) {
            return;
        }
        timingReady = true;
        timing.start();
        evaluateJavascript(TimingScript.getStartScript(), null);
    }

    @Override
    public void finishTiming(boolean isFirst) {
        // Runs only after a matching startTiming on the first page.
        if (timingEnabled && timingReady && isFirst) {
            timing.finish();
            final String pageTitle = getTitle();
            ValueCallback<String> vc = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    timing.put("timing", value);
                    if (getTiming().getTitle() == null) {
                        // The timing keeps an existing title. Otherwise it takes the page title,
                        // unless that title is empty or UrlUtils.isUrl accepts it, in which case
                        // the app name is used.
                        if (StringUtils.isEmpty(pageTitle) || UrlUtils.isUrl(pageTitle)) {
                            String title = AppContext.from(getContext()).getAppName();
                            getTiming().setTitle(title);
                        } else
                            getTiming().setTitle(pageTitle);
                    }
                    TimingReporter.report(getTiming());
                }
            };
            evaluateJavascript(TimingScript.getCollectScript(), vc);
            // Cleared synchronously, so evaluateScript stops recording marks before the collect
            // callback arrives.
            timingReady = false;
        }
    }

    @Override
    public void onPageLoaded(String url, boolean isFullScreen) {
        if (timingEnabled) {
            // The timing records page load before the host and listeners are told.
            timing.pageLoaded();
        }
        setLoading(false);
        host.onPageLoaded(this, url, isFullScreen);
        notifyFrame(2, 100, null, url);
        // Matching is a case-sensitive suffix test. For an error page, history is cleared and
        // urlLoaded reset, so navigating back does not return to that page.
        if (isErrorPage(url)) {
            clearHistory();
            setUrlLoaded(false);
        }
        WebShare.cleanResLoadeds(this);
    }

    @Override
    public void dispatchUrlChange(String url, boolean isFullScreen) {
        WebViewHelper.dispatchUrlChange(this, url, isFullScreen);
    }

    @Override
    protected void onFocusChanged(View view, boolean hasFocus) {
        // Focus changes of other views are ignored; only this frame's own focus is dispatched as
        // "focuschange".
        if (view != this) {
            return;
        }
        JsonParams params = new JsonParams();
        params.put("focused", hasFocus);
        dispatchEvent("focuschange", params.build());
    }

    @Override
    public void dispatchDisappear() {
        FrameLoader loader = getLoader();
        if (loader != null) {
            loader.onDisappear();
        }
    }

    @Override
    public void dispatchLoaderEvent(EventResult result, boolean flag) {
        FrameLoader loader = getLoader();
        if (loader != null) {
            loader.onEvent(result, flag);
        }
    }

    @Override
    public boolean canHandle(FrameEvents.Type type) {
        return touchHelper.canHandle(type);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon, boolean isFullScreen) {
        if (timingEnabled) {
            // Timing starts a new page record before the event state and touch helper are reset
            // for the new page.
            timing.startPage(url);
        }
        setLoading(true);
        resetEvents();
        touchHelper.reset();
        // The module bridge is reset only when the back-forward list already has entries.
        if (copyBackForwardList().getSize() > 0) {
            moduleBridge.reset();
        }
        host.onPageStarted(this, url, favicon, isFullScreen);
        // Type 0 tells the host-side listeners a page started, at progress 0.
        notifyFrame(0, 0, null, url);
    }

    private void ensureFocus() {
        // Already focused frames skip requestFocus.
        if (isFocused()) {
            return;
        }
        this.requestFocus();
    }

    private boolean isErrorPage(String url) {
        // Null-safe; any URL ending in "error.html" counts.
        return url != null && url.endsWith("error.html");
    }

    @Override
    public void addJsBridge(JsBridge bridge, String identifier) {
        addJavascriptInterface(bridge, identifier);
    }

    @Override
    public void removeJsBridge(String identifier) {
        removeJavascriptInterface(identifier);
    }

    @Override
    protected boolean handleGeolocation(String url, String id, String referrer, String locale, long length) {
        AppContext app = AppContext.from(getContext());
        return app.handleGeolocation(this, url, id, referrer, locale, length);
    }

    private void setUrlLoaded(boolean urlLoaded) {
        this.urlLoaded = urlLoaded;
    }

    @Override
    public View findView(String addr) {
        // An empty address means the container: the parent view, or this frame when it has no
        // parent; other addresses are looked up by the host.
        if (StringUtils.isEmpty(addr)) {
            View parent = (View) getParent();
            if (parent != null) {
                return parent;
            } else {
                return this;
            }
        }
        return host.findView(addr);
    }

    @Override
    public boolean postTask(Runnable runnable, long delay) {
        // A visible frame uses its own message queue; otherwise TaskRunner runs the task, delayed
        // only when delay is positive, so a zero or negative delay posts at once. The result is
        // always true.
        if (isShown()) {
            postDelayed(runnable, delay);
        } else if (delay > 0L) {
            TaskRunner.postDelayed(runnable, delay);
        } else {
            TaskRunner.post(runnable);
        }
        return true;
    }

    @Override
    public void openUrl(String url, LoadParams params) {
        // Empty URLs are ignored; any pending event is cleared before loading.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        resetEvents();
        // With timing on, the URL is marked and reported as "loadUrl" before the load starts.
        if (timingEnabled) {
            timing.mark(url);
            TimingReporter.report(timing, "loadUrl");
        }
        if (params == null) {
            loadUrl(url);
        } else {
            String changeURL = params.getChangeUrl();
            // A change URL is announced as not full screen before the load starts.
            if (changeURL != null) {
                dispatchUrlChange(changeURL, false);
            }
            loadUrl(url, params);
        }
        // Set as soon as the load is issued, not when the page finishes.
        setUrlLoaded(true);
    }

    @Override
    public final void evaluateScript(String script, ValueCallback callback) {
        // Without active first-page timing, scripts run unchanged.
        if (!timingEnabled || !timingReady) {
            super.evaluateScript(script, callback);
            return;
        }
        // Marked scripts with an extractable marker add a timing mark and an "exeScript" report;
        // the script still runs afterwards.
        if (TimingScripts.isMarked(script)) {
            String marker = TimingScripts.extractMarker(script);
            if (marker != null) {
                timing.mark(marker);
                TimingReporter.report(timing, "exeScript");
            }
        }
        super.evaluateScript(script, callback);
    }

    @Override
    public void loadPage(String data, String url, String baseUrl) {
        // An empty URL aborts even when data is present.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Events are switched off before either load path.
        setEventsEnabled(false);
        // Inline data goes to loadContent with its URL and base URL; otherwise the URL is opened
        // with the default load params.
        if (!StringUtils.isEmpty(data)) {
            loadContent(data, url, baseUrl);
        } else {
            openUrl(url, BaseWebView.DEFAULT_PARAMS);
        }
    }

    @Override
    public int computeSize(int value) {
        return getScaledSize(value);
    }

    @Override
    public void refreshState() {}

    @Override
    public View getFrameView() {
        return this;
    }

    @Override
    public void setFrameFlags(int flags) {}

    @Override
    public void resetState() {}

}
