/*
 * What the app does, through MainActivity and the frame it starts, with the page's lifecycle driven
 * through the clients that BaseWebView gives the WebView; then the rules it rests on.
 */
package com.evdavex.stable.webframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.evdavex.stable.app.AppInfo;
import com.evdavex.stable.app.MainActivity;
import com.evdavex.stable.config.FrameConfig;
import com.evdavex.stable.event.Event;
import com.evdavex.stable.event.EventResult;
import com.evdavex.stable.frame.FrameLoader;
import com.evdavex.stable.frame.FrameWindow;
import com.evdavex.stable.kit.JsBridge;
import com.evdavex.stable.script.TimingScript;
import com.evdavex.stable.util.LoadParams;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.uzmodule.ModuleBridge;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page a plain launch intent loads and the url given to UZWidgetInfo, so the asserts
     * compare loads, titles and widget info against it.
     */
    private static final String START = "file:///android_asset/index.html";

    /**
     * Drives the activity's lifecycle; calling destroy() on it is how several tests tear the frame
     * down.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The first child of the activity's content view, which hosts the frame and logs what it hears
     * under the tag "FrameWindow".
     */
    private FrameWindow window;
    private WebFrame frame;
    /**
     * The Robolectric shadow of the frame, used to read what it loaded, the clients it set and the
     * JavaScript interfaces it added.
     */
    private ShadowWebView web;
    /** What the page's listeners were answered with. */
    private final List<String> page = new ArrayList<>();

    /**
     * Runs before each test with an intent that has no data, which is why START is expected as the
     * first load.
     */
    @Before
    public void start() {
        start(new Intent());
    }

    /**
     * Rebuilds all four fields, so a second call inside a test replaces the activity the earlier
     * fields pointed at; setup() runs the activity through create, start and resume.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        window = (FrameWindow) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        frame = (WebFrame) window.getChildAt(window.getFrameIndex());
        web = shadowOf(frame);
    }

    /**
     * Registers a listener by handing the frame an Event whose callback appends each answer to
     * page; a null extra sends no JSON, otherwise the text is parsed, as with the scroll
     * threshold.
     */
    private void listen(String type, String extra) throws Exception {
        frame.handleEvent(new Event(type, extra == null ? null : new JSONObject(extra), page::add));
    }

    /**
     * Simulates one full page load through the frame's own clients: page started, then progress
     * 100, which the lifecycle test shows marks the load as finished.
     */
    private void load(String url) {
        web.getWebViewClient().onPageStarted(frame, url, null);
        web.getWebChromeClient().onProgressChanged(frame, 100);
    }

    /**
     * Returns the newest message logged under "FrameWindow"; with nothing logged, get(-1) throws.
     */
    private String hostSaw() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FrameWindow");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Builds a touch at the given x with y fixed at 100 and zero down time, event time and meta
     * state.
     */
    private static MotionEvent touch(int action, float x) {
        return MotionEvent.obtain(0, 0, action, x, 100, 0);
    }

    /**
     * Advances the paused main looper's clock by ms, running every task that falls due within that
     * span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startOpensTheBundledPageOrTheIntentsUrlWithTheBridge() {
        assertEquals(START, web.getLastLoadedUrl());
        assertEquals("main", frame.getFrameName());
        assertTrue(web.getJavascriptInterface("bridge") instanceof JsBridge);
        // A VIEW intent's data URI takes the place of START as the first page.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/page")));
        assertEquals("https://localhost/page", web.getLastLoadedUrl());
    }

    @Test
    public void openUrlAndLoadPage() throws Exception {
        // The answer to this listener shows what openUrl reports, not what it loads.
        listen("urlchange", null);
        frame.openUrl("https://localhost/b", new LoadParams("https://localhost/changed", Collections.singletonMap("X-A", "1")));
        assertEquals("https://localhost/b", web.getLastLoadedUrl());
        assertEquals("1", web.getLastAdditionalHttpHeaders().get("X-A"));
        // The reported url is the one inside LoadParams, not the loaded one; JSONObject escapes
        // each slash as \/.
        assertEquals("{\"url\":\"https:\\/\\/localhost\\/changed\",\"fullScreen\":false}", page.get(0));
        frame.loadPage("<p>hi</p>", "https://localhost/c", "https://localhost/");
        assertEquals("<p>hi</p>", web.getLastLoadDataWithBaseURL().data);
        assertEquals("https://localhost/", web.getLastLoadDataWithBaseURL().baseUrl);
        // Null HTML falls back to loading the url itself.
        frame.loadPage(null, "https://localhost/d", null);
        assertEquals("https://localhost/d", web.getLastLoadedUrl());
        // An empty url makes both calls do nothing, so the last url and last HTML stay as before.
        frame.openUrl("", null);
        frame.loadPage("<p>x</p>", "", null);
        assertEquals("https://localhost/d", web.getLastLoadedUrl());
        assertEquals("<p>hi</p>", web.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void lifecycleReachesTheHost() {
        // The fullscreen=true query switches the window to SYSTEM_UI_FLAG_FULLSCREEN.
        web.getWebViewClient().onPageStarted(frame, "https://localhost/a?fullscreen=true", null);
        assertTrue(frame.isLoading());
        assertEquals("https://localhost/a?fullscreen=true", window.getCurrentUrl());
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, window.getSystemUiVisibility());
        // Host messages read name, type, progress, name, url; here type 0 is start, 1 progress and
        // 2 finish, and only the start and finish messages carry a url.
        assertEquals("main type 0 progress 0 name null url https://localhost/a?fullscreen=true", hostSaw());
        web.getWebChromeClient().onProgressChanged(frame, 40);
        assertEquals("main type 1 progress 40 name null url null", hostSaw());
        assertNull(window.getTitle());
        web.getWebChromeClient().onProgressChanged(frame, 100);
        assertFalse(frame.isLoading());
        // On finish the host hears START, the url the frame last really loaded, not the one passed
        // to onPageStarted.
        assertEquals("main type 2 progress 100 name null url " + START, hostSaw());
        assertEquals(START, window.getTitle());
        // History is cleared only once the error page has loaded.
        assertFalse(web.wasClearHistoryCalled());
        frame.openUrl("file:///android_asset/error.html", null);
        load("file:///android_asset/error.html");
        assertTrue(web.wasClearHistoryCalled());
    }

    /**
     * A rename reports type 3 with progress -1 and the new name; a status reports type 4 with the
     * status text in the url slot and no name.
     */
    @Test
    public void renameAndStatus() {
        frame.updateFrameName("next");
        assertEquals("next type 3 progress -1 name next url null", hostSaw());
        assertEquals("next", frame.getFrameName());
        frame.notifyStatus("unresponsive");
        assertEquals("next type 4 progress 0 name null url unresponsive", hostSaw());
    }

    @Test
    public void pageEventsReachTheirListenersUntilRemoved() throws Exception {
        // dispatchEvent returns false while no listener is registered for the type.
        assertFalse(frame.dispatchEvent("shake", "{}"));
        listen("shake", null);
        assertTrue(frame.dispatchEvent("shake", "{\"n\":1}"));
        listen("keypress", null);
        // KEYCODE_A is 29, and ACTION_DOWN is reported as "down".
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // A telecontroller code sent before any listener exists is dropped, so only the second
        // dispatch reaches page.
        frame.dispatchTelecontroller(5);
        listen("telecontroller", null);
        frame.dispatchTelecontroller(5);
        assertEquals(List.of("{\"n\":1}", "{\"keyCode\":29,\"action\":\"down\"}", "{\"keyCode\":5}"), page);
        // Forwarding an event of the same type with no callback removes the listener, so the next
        // dispatch finds none.
        frame.forwardEvent(new Event("shake", null, null));
        assertFalse(frame.dispatchEvent("shake", "{}"));
    }

    @Test
    public void appearAndFocusReplayOnlyInTheirLoadStates() throws Exception {
        // Both are dispatched before the page loads; after the load the first viewappear listener
        // gets one replay with no extra, the second gets none, and focuschange is answered with
        // the frame's current focus.
        frame.dispatchEvent("viewappear", null);
        frame.onFocusChanged(frame, true);
        load(START);
        listen("viewappear", null);
        listen("viewappear", null);
        listen("focuschange", null);
        assertEquals(Arrays.asList(null, "{\"focused\":" + frame.isFocused() + "}"), page);
        // Once paused, a new focuschange listener gets no replay.
        frame.pause();
        listen("focuschange", null);
        assertEquals(2, page.size());
        // After removal and a fresh dispatch, the viewappear listener added next is answered once
        // more, making three answers in all.
        frame.forwardEvent(new Event("viewappear", null, null));
        frame.dispatchEvent("viewappear", null);
        listen("viewappear", null);
        assertEquals(3, page.size());
    }

    @Test
    public void keyCodeZeroFallsBackToTheScanCode() throws Exception {
        // With no keypress listener handleKeyEvent returns false.
        assertFalse(frame.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        listen("keypress", null);
        // Key code 0 with scan code 42: the listener is answered with 42 as keyCode and "up" as
        // action.
        assertTrue(frame.handleKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, 0, 0, 0, 0, 42)));
        assertEquals("{\"keyCode\":42,\"action\":\"up\"}", page.get(0));
    }

    @Test
    public void swipesPastTheTouchSlopReachTheListener() throws Exception {
        listen("swipeleft", null);
        // A 4 px move stays inside the touch slop and fires nothing; the 100 px move left fires
        // swipeleft.
        frame.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        frame.onTouchEvent(touch(MotionEvent.ACTION_UP, 196));
        assertTrue(page.isEmpty());
        frame.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        frame.onTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        assertEquals(1, page.size());
        frame.addChildView(new View(frame.getContext()), true);
        // With the child as touch target, every event passes the frame's interception.
        frame.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        // The three events go from x 200 through 150 to 100 and give the second swipe.
        frame.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 150));
        frame.onInterceptTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        assertEquals(2, page.size());
    }

    @Test
    public void scrollToBottomWaitsForTheGapAndHonoursTheThreshold() throws Exception {
        listen("scrolltobottom", null);
        frame.onOverScrolled(0, 50, false, true);
        assertTrue(page.isEmpty());
        idle(300);
        frame.onOverScrolled(0, 50, false, true);
        frame.onOverScrolled(0, 50, false, true);
        assertEquals(1, page.size());
        // The test WebView has no content, so its bottom lies at scrollY -height: 8 px above it
        // fires only with a 10 dp threshold.
        int bottom = -frame.getHeight();
        frame.onOverScrolled(0, bottom - 20, false, false);
        idle(300);
        frame.onOverScrolled(0, bottom - 8, false, false);
        assertEquals(1, page.size());
        // A second listener with a threshold of 10, checked with the same 20 px and 8 px positions
        // as the first.
        listen("scrolltobottom", "{\"threshold\":10}");
        frame.onOverScrolled(0, bottom - 20, false, false);
        idle(300);
        frame.onOverScrolled(0, bottom - 8, false, false);
        assertEquals(2, page.size());
    }

    @Test
    public void programmaticScrolling() {
        // Each call returns true while the frame is alive and moves scrollY to the value shown.
        assertTrue(frame.scrollByDelta(0, 30));
        assertEquals(30, frame.getScrollY());
        assertTrue(frame.scrollToPosition(0, 5));
        assertEquals(5, frame.getScrollY());
        frame.scrollPageDown(false);
        frame.scrollPageUp(false);
        assertTrue(frame.scrollToTop());
        controller.destroy();
        // After the activity is destroyed, each of the four scroll calls returns false.
        assertFalse(frame.scrollByDelta(0, 1) || frame.scrollToPosition(0, 1) || frame.scrollPageDown(false) || frame.scrollPageUp(true));
    }

    /**
     * A test module: ModuleBridge builds it through this public constructor taking a
     * WebViewProvider, and built counts how many instances were made.
     */
    public static class Echo {
        static int built;
        private final WebViewProvider provider;

        public Echo(WebViewProvider provider) {
            this.provider = provider;
            built++;
        }

        /**
         * Found by getMethod from its name and its single UZModuleContext parameter; optString
         * gives "" when text is absent.
         */
        public Object say(UZModuleContext context) {
            return provider.getWebView().getClass().getSimpleName() + ":" + context.params.optString("text");
        }
    }

    @Test
    public void modulesAnswerTheBridgeAndResetOnANewPage() {
        // Registration is static and persists, so built is reset after it to count only this
        // test's instances.
        ModuleBridge.register("echo", Echo.class);
        Echo.built = 0;
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("bridge");
        assertEquals("WebFrame:hi", bridge.call("echo", "say", "{\"text\":\"hi\"}"));
        // A null argument string leaves params empty, so only the provider's WebView class name is
        // returned.
        assertEquals("WebFrame:", bridge.call("echo", "say", null));
        assertEquals(Echo.class.getName(), frame.resolveModule("echo"));
        assertNull(frame.resolveModule("none"));
        assertNull(bridge.call("none", "say", "{}"));
        // All calls so far share one instance of the module.
        assertEquals(1, Echo.built);
        // A new history entry plus a full load counts as a new page, so the next call builds a
        // second instance.
        web.pushEntryToHistory(START);
        load(START);
        bridge.call("echo", "say", "{}");
        assertEquals(2, Echo.built);
    }

    @Test
    public void modulesAndBridgeAreOffWithoutTheFeature() {
        // An app built with false has modules and the bridge turned off.
        FrameWindow off = new FrameWindow(RuntimeEnvironment.getApplication(), new AppInfo(false, "X", new UZWidgetInfo(START)));
        WebFrame other = new WebFrame(1, RuntimeEnvironment.getApplication(), off);
        other.initBridge();
        ModuleBridge.register("echo", Echo.class);
        // No interface is added under bridgeX, invokeModule returns null even for a registered
        // module, and JavaScript stays disabled.
        assertNull(shadowOf(other).getJavascriptInterface("bridgeX"));
        assertNull(other.invokeModule("echo", "say", new UZModuleContext("{}")));
        assertFalse(other.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void timingCollectsMarksAndDestroyWaitsForIt() throws Exception {
        frame.setTimingEnabled(true);
        // Starting timing evaluates the start script in the page.
        frame.startTiming(true);
        assertEquals(TimingScript.getStartScript(), web.getLastEvaluatedJavascript());
        frame.evaluateScript("/*timing:first*/1", null);
        frame.evaluateScript("/*timing:open", null);
        frame.finishTiming(true);
        assertEquals(TimingScript.getCollectScript(), web.getLastEvaluatedJavascript());
        // The collect script's callback delivers the page's answer, after which the timing holds
        // the marks.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("{}");
        JSONObject timing = new JSONObject(frame.getTiming().toString());
        assertEquals(1, timing.getJSONObject("marks").length());
        assertTrue(timing.getJSONObject("marks").has("first"));
        assertEquals("WebFrame", frame.getTiming().getTitle());
        // destroy() waits while collection is pending: the frame is destroyed only when the
        // collect callback answers.
        frame.destroy();
        assertFalse(frame.isDestroyed());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("{}");
        assertTrue(frame.isDestroyed());
    }

    @Test
    public void eventState() {
        // Sending an event makes hasEvents true until resetEvents clears it.
        frame.sendEvent("id", 1, "x");
        assertTrue(frame.hasEvents());
        frame.resetEvents();
        assertFalse(frame.hasEvents());
    }

    @Test
    public void viewsAndTasks() {
        View top = new View(frame.getContext());
        top.setTag("top");
        // The final true places the view on top, as the window's last child.
        frame.addViewWithParams(top, new ViewGroup.LayoutParams(10, 10), null, false, true);
        assertSame(top, window.getChildAt(window.getChildCount() - 1));
        assertSame(top, frame.findView("top"));
        // An empty tag resolves to the window itself.
        assertSame(window, frame.findView(""));
        View attached = new View(frame.getContext());
        frame.attachView(attached);
        assertSame(window, attached.getParent());
        List<String> ran = new ArrayList<>();
        // A zero delay runs on the next idle; the 100 ms task waits until the clock has moved 100
        // ms.
        frame.postTask(() -> ran.add("now"), 0);
        frame.postTask(() -> ran.add("later"), 100);
        idle(0);
        assertEquals(List.of("now"), ran);
        idle(100);
        assertEquals(List.of("now", "later"), ran);
    }

    @Test
    public void loaderHearsAppearDisappearAndEvents() {
        List<String> heard = new ArrayList<>();
        // The loader gets calls in the order they are dispatched, with the event's name and flag.
        frame.setLoader(new FrameLoader() {
            public void onAppear() { heard.add("appear"); }
            public void onDisappear() { heard.add("disappear"); }
            public void onEvent(EventResult result, boolean flag) { heard.add(result.name + flag); }
        });
        frame.dispatchAppear();
        frame.dispatchDisappear();
        frame.dispatchLoaderEvent(new EventResult("done", null), true);
        assertEquals(List.of("appear", "disappear", "donetrue"), heard);
    }

    @Test
    public void destroyReleasesEverything() {
        // Destroying the activity destroys the WebView, removes the bridge, detaches the frame and
        // clears its url, config and widget info.
        controller.destroy();
        assertTrue(frame.isDestroyed());
        assertTrue(web.wasDestroyCalled());
        assertNull(web.getJavascriptInterface("bridge"));
        assertNull(frame.getParent());
        assertNull(frame.getCurrentUrl());
        assertNull(frame.getConfig());
        assertNull(frame.getWidgetInfo());
        // A second destroy() on a destroyed frame must not throw.
        frame.destroy();
    }

    @Test
    public void geolocationFollowsTheAppsPermission() {
        WebChromeClient chrome = web.getWebChromeClient();
        List<Boolean> allowed = new ArrayList<>();
        // Geolocation is allowed only once the app holds ACCESS_FINE_LOCATION: denied before the
        // grant, allowed after it.
        chrome.onGeolocationPermissionsShowPrompt("https://localhost", (origin, allow, retain) -> allowed.add(allow));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("https://localhost", (origin, allow, retain) -> allowed.add(allow));
        assertEquals(List.of(false, true), allowed);
    }

    @Test
    public void configAndInfo() {
        // Until setConfig is called, each getConfig() returns a new object; afterwards it returns
        // the one set.
        assertNotSame(frame.getConfig(), frame.getConfig());
        FrameConfig config = new FrameConfig(null);
        frame.setConfig(config);
        assertSame(config, frame.getConfig());
        assertSame(window.getConfig(), frame.getHostConfig());
        assertEquals(START, frame.getWidgetInfo().url);
        assertTrue(frame.getFrameInfo().featureEnabled);
        assertSame(frame, frame.getWebViewProvider().getWebView());
        // Suspending the frame pauses the WebView.
        frame.setSuspended(true);
        assertTrue(web.wasOnPauseCalled());
        // computeSize converts dp to pixels and rounds; at density 1.5, 10 dp gives 15 px.
        assertEquals(Math.round(10 * frame.getResources().getDisplayMetrics().density), frame.computeSize(10));
        // The frame title starts as an empty string, not null.
        assertEquals("", frame.getFrameTitle());
        frame.setFrameTitle("Title");
        assertEquals("Title", frame.getFrameTitle());
    }
}
