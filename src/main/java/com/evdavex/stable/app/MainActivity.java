/*
 * Starts the app: one window with the main frame, opening the Intent's URL or the bundled page.
 */
package com.evdavex.stable.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.evdavex.stable.frame.FrameWindow;
import com.evdavex.stable.webframe.WebFrame;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

public class MainActivity extends Activity {

    private WebFrame frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // A URI in the launching Intent, as when the app is opened from a link, takes priority.
        // Without one, the page bundled in the app's assets loads, and the same URL becomes the
        // widget's URL.
        String url = data != null ? data.toString() : "file:///android_asset/index.html";
        FrameWindow window = new FrameWindow(this, new AppInfo(true, "", new UZWidgetInfo(url)));
        // The frame gets index 0 and this window as its host. The same window then becomes the
        // frame's parent view and the activity's content.
        frame = new WebFrame(0, this, window);
        frame.setFrameName("main");
        // The frame is named and set up before it is added to the window and before its first URL
        // opens.
        frame.initBridge();
        window.addView(frame);
        setContentView(window);
        frame.openUrl(url, null);
    }

    @Override
    protected void onDestroy() {
        // The frame is destroyed before the activity's own teardown runs.
        frame.destroy();
        super.onDestroy();
    }
}
