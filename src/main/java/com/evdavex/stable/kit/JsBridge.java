/*
 * The object a page sees as its bridge: each call goes to the frame's modules.
 */
package com.evdavex.stable.kit;

import android.webkit.JavascriptInterface;

import com.evdavex.stable.webframe.WebFrame;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class JsBridge {

    private final WebFrame frame;

    public JsBridge(WebFrame frame) {
        this.frame = frame;
    }

    /**
     * @return the module method's result as text, or null when nothing answered
     */
    @JavascriptInterface
    public String call(String module, String method, String argsJson) {
        Object result = frame.invokeModule(module, method, new UZModuleContext(argsJson));
        return result != null ? result.toString() : null;
    }
}
